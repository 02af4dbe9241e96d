/*
 * Inlocuitor pentru biblioteca tabletelor KitchenDroid: statusurile unui articol in bucatarie.
 */
package ro.deversoft.android.kitchendroid;

public enum KitchenDroidStatus {
    NEW(1), DELIVERED(2), RETUR(3);

    private final int code;

    KitchenDroidStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** null pentru un cod necunoscut */
    public static KitchenDroidStatus getByCode(int code) {
        for (KitchenDroidStatus status : values()) {
            if (status.code == code) {
                return status;
            }
        }
        return null;
    }
}
