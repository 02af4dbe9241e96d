package unnamed;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class ResourceReader {

    /** Tot fisierul text (UTF-8), cu calea relativa la directorul de lucru. */
    public static String read(String path) throws IOException {
        // Reads the whole file into memory; a missing file throws NoSuchFileException.
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }
}
