// Stand-in for Minecraft's ResourceManager: finds and lists resources.
package net.minecraft;

import java.util.Map;
import java.util.function.Predicate;

public interface class_3300 extends class_5912 {
    Map<class_2960, class_3298> method_14488(String folder, Predicate<class_2960> filter);
}
