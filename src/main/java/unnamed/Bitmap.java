/*
 * Stores a width by height image as one flat int array; for example, 4 by 3 gives 12 entries.
 */
package unnamed;

// Pixel buffer with color array and dimensions.
public final class Bitmap {

    public int width;
    public int height;
    private int pixelCount;
    public int[] pixels;
    public int depth;

    public Bitmap(int width, int height)
    {
        this.width =  width;
        this.height =  height;
        this.pixelCount = width * height;
        this.pixels = new int[ this.pixelCount ];
    } 
}
