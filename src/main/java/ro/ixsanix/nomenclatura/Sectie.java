package ro.ixsanix.nomenclatura;

/**
 * O sectie de productie (o categorie de produse).
 */
public class Sectie {

    /**
     * Set from categories.id by SectionService.findByName.
     */
    public int id;

    public int getId() {
        return id;
    }
}
