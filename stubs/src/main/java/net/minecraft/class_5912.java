// Stand-in for Minecraft's ResourceProvider: looks up one resource.
package net.minecraft;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

public interface class_5912 {
    Optional<class_3298> method_14486(class_2960 location);

    default InputStream open(class_2960 location) throws IOException {
        return method_14486(location).orElseThrow(() -> new FileNotFoundException(location.toString())).method_14482();
    }
}
