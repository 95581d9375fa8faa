// Stand-in for the image picker library's Glide image engine: the platform picker loads its own images.
package io.valuesfeng.picker.engine;

public class GlideEngine {
}
