/*
 * Holds an ARGB image as one row-major int array and writes into it. fillRect paints an opaque
 * rectangle, and drawPrimitive paints one horizontal span with a solid, gradient or texture paint.
 * sample reads pixels back so the buffer can serve as a texture source. For gradients and
 * textures, each pixel position is put into 8.8 fixed point and mapped through the paint's matrix
 * before its colour is looked up. Partial alpha moves each RGB channel of the existing pixel
 * towards the paint colour.
 */
package unnamed;

/**
 * 32-bit pixel buffer that maps directly to an integer array.
 */
public final class PixelBuffer {

    // The current offset...
    public int offset;

    public int size;
    public int width;
    public int height;
    public int[] pixels;
    
    public PixelBuffer(int width,int height) {
        this.width  = width;
        this.height = height; 
        // Pixel (x, y) lives at index y * width + x, the layout that fillRect and pixelAt both
        // rely on.
        size = width * height;
        pixels = new int[size]; 
    }

    /**
     * Covers columns minX to maxX - 1 and rows minY to maxY - 1, so a box (2, 3, 5, 4) writes
     * three pixels on row 3. An empty box has zero width and height and writes nothing.
     */
    public final void fillRect(int color, BoundingBox boundingBox) {
        int rectWidth = boundingBox.maxX - boundingBox.minX;
        int rectHeight = boundingBox.maxY - boundingBox.minY; 
        
        int rowStart=boundingBox.minY*width;
        for (int j=rectHeight;j>0;j--,rowStart+=width) {
            for (int k=boundingBox.minX,l=rectWidth;l>0;l--) {
                pixels[rowStart+k++] = color;
            }
        }            
    }

    /**
     * Draws a horizontal span from x to xMax on row y with the given
     * paint, blending with the existing pixels when alpha is below 255.
     */
    public final void drawPrimitive(Paint paint, int alpha, int x, int xMax, int y) {
        
        int count = xMax;

        // The span begins at this.offset + x, so offset must already hold the start index of the
        // target row; y is used only to place pixels in paint space. count then becomes xMax - x,
        // which excludes xMax itself.
        int offset = this.offset + x;
        
        count -= x;
        // Each gradient or texture pixel scales the span's alpha by its own sample's alpha.
        int spanAlpha = alpha;

        switch (paint.type) {
            
            // Solid...
            case 0:
                
                int color = paint.color;
                // The colour's own alpha byte scales the span alpha, so 255 * 128 >> 8 gives 127;
                // a fully opaque colour leaves the alpha as passed, and opaque spans become plain
                // stores.
                int actual = (color >>> 24) & 0xff;
                
                if (actual != 0xff) {
                    alpha = alpha * actual >> 8;
                }

                if (alpha == 0xff) {
                    while (count-- > 0) {
                        pixels[offset++] = color;
                    }
                } else if (alpha != 0) {
                    while (count-- > 0) {
                        color = pixels[offset];
                        int r1, g1, b1;
                        
                        // A destination of 0 is treated as untouched and receives the paint colour
                        // carrying the span alpha, rather than a blend against black.
                        if (color == 0) {
                            pixels[offset] = (alpha << 24) + (paint.color & 0xffffff);
                        } else {
                            r1 = (color >> 16) & 0xff;
                            g1 = (color >> 8) & 0xff;
                            b1 = (color) & 0xff;

                         // Each channel moves (src - dst) * alpha / 256 of the way towards the
                         // paint, with + 0x80 for rounding: dst 0, src 255, alpha 128 gives (32640
                         // + 128) >> 8 = 128. The stored result is always opaque.
                         pixels[offset] = (0xff << 24) +
                           ((r1 + ((((( (paint.color >> 16) & 0xff) - r1) * alpha)
                                       + 0x80) >> 8)) << 16) +
                           ((g1 + ((((( (paint.color >> 8) & 0xff) - g1) * alpha)
                                       + 0x80) >> 8)) << 8) +
                           ((b1 + ((((( (paint.color) & 0xff) - b1) * alpha)
                                       + 0x80) >> 8)));
                        }

                       offset++;
                    }
                }
                break;
        
            // Gradients...
            case 1:               
            case 2:
                
                int step = 0;
                int gradientColor;

                v.x = 0;
                v.y = 0;
                
                while (count > 0) {
                    // Takes the position of column x + step on row y in 8.8 fixed point, which the
                    // inverse matrix then maps into gradient space; type 1 uses a linear lookup
                    // and type 2 a radial one.
                    v.x = (x + step) << 8;
                    v.y = (y) << 8;
                    
                    // Transform [x,y] back by the paint's inverse matrix.
                    // Fixed-v 8:8 arithmetic is used. 
                    paint.inverse.transformPoint(v);
                    
                    int index = paint.type == 1 ? paint.linearIndex(v.x, v.y) : paint.radialIndex(v.x, v.y);
                    
                    // Determine the alpha...
                    gradientColor  = paint.colors[index];
                    actual = (gradientColor >>> 24) & 0xff;
                    // alpha is reset from the saved span alpha on every pixel; otherwise one
                    // translucent colour would keep dimming all the pixels after it.
                    alpha = spanAlpha;
                    
                    if (actual != 0xff) {
                        alpha = alpha * actual >> 8;
                    }

                    // Below full alpha, the gradient colour is always blended with the existing
                    // pixel, including pixels that are 0.
                    if (alpha == 0xff) {
                        pixels[offset] = gradientColor;
                    } else {
                        color = pixels[offset];
                        int r1, g1, b1;
                        
	                    r1 = (color >> 16) & 0xff;
	                    g1 = (color >> 8) & 0xff;
	                    b1 = (color) & 0xff;
	                    
	                     pixels[offset] = (0xff << 24) +
	                       ((r1 + ((((((gradientColor >> 16) & 0xff) - r1) * alpha)
	                                   + 0x80) >> 8)) << 16) +
	                       ((g1 + ((((((gradientColor >> 8) & 0xff) - g1) * alpha)
	                                   + 0x80) >> 8)) << 8) +
	                       ((b1 + ((((((gradientColor ) & 0xff) - b1) * alpha)
	                                   + 0x80) >> 8))); 
                    }
                    
                    step++;
                    offset++;
                    
                    count--;
                }
                break;
                
            // Textures, type 3 sampled bilinearly...
            case 3:
            case 4:
                
                // Types 3 and 4 differ only in the filter flag passed to the shader's sample call,
                // which is true for type 3.
                int filter = (paint.type == 3 ? 1 : 0);

                step = 0;

                {
                    v.x = 0;
                    v.y = 0;
                    
                    while (count-- > 0) {
                      
                        v.x = ((x + step) << 8);
                        v.y = (y << 8);
                        
                        // Textures use paint.matrix rather than the inverse, and the mapped 8.8
                        // coordinates are shifted back to whole texels before sampling.
                        paint.matrix.transformPoint(v);
                        
                        color = paint.shader.sample(v.x >> 8, v.y >> 8, filter == 1);                        
                        
                        // Determine the alpha...
                        actual = (color >>> 24) & 0xff;
                        alpha = spanAlpha;
                        
                        if (actual != 0xff) {
                            alpha = alpha * actual >> 8;
                        }

                        if (alpha == 0xff) {
                            pixels[offset] = color;
                        } else if (alpha != 0) {
                            int dest = pixels[offset];
                            int r1, g1, b1;
                            
	                        // Follows the same rules as the solid path: an empty destination takes
	                        // the sample with the span alpha, and any other pixel gets the rounded
	                        // per-channel blend.
	                        if (dest == 0) {
	                            pixels[offset] = (alpha << 24) + (color & 0x00ffffff);
	                        } else {
	                            // Blend each channel of the existing pixel towards the sample.
	                            r1 = (dest >> 16) & 0xff;
	                            g1 = (dest >> 8) & 0xff;
	                            b1 = (dest) & 0xff;
	                            
	                           pixels[offset] = (0xff << 24) +
	                           ((r1 + ((((((color >> 16) & 0xff) - r1) * alpha)
	                                       + 0x80) >> 8)) << 16) +
	                           ((g1 + ((((((color >> 8) & 0xff) - g1) * alpha)
	                                       + 0x80) >> 8)) << 8) +
	                           ((b1 + ((((((color ) & 0xff) - b1) * alpha)
	                                       + 0x80) >> 8))); 
	                        }
                        }
                        
                        offset++;
                        step++;
                        
                    } // end while
                } // end block
                break;
                
            default:
                                            
                break;
        }
    }
    
    /**
     * The pixel at (x, y), edges repeating outside the buffer. Bilinear takes the four pixels
     * meeting at that corner in equal parts, as a bilinear filter does halfway between centres.
     */
    public final int sample(int x, int y, boolean bilinear) {
        if (!bilinear) {
            return pixelAt(x, y);
        }
        int result = 0;
        // Runs once per byte, alpha included. Each pass extracts that channel from the four
        // neighbours, averages them with >> 2 and puts the byte back, so channel values 0, 0, 255,
        // 255 give 510 >> 2 = 127.
        for (int shift = 0; shift < 32; shift += 8) {
            result |= ((pixelAt(x - 1, y - 1) >>> shift & 0xff) + (pixelAt(x, y - 1) >>> shift & 0xff)
                    + (pixelAt(x - 1, y) >>> shift & 0xff) + (pixelAt(x, y) >>> shift & 0xff)) >> 2 << shift;
        }
        return result;
    }

    /**
     * Clamps both coordinates, so x = -3 reads column 0 and x = width + 5 reads column width - 1.
     * This gives the edge repeat and keeps the bilinear x - 1 and y - 1 reads inside the array.
     */
    private int pixelAt(int x, int y) {
        return pixels[FixedMath.min(FixedMath.max(y, 0), height - 1) * width
                + FixedMath.min(FixedMath.max(x, 0), width - 1)];
    }

    private IntPoint v = new IntPoint();
}
