/*
 * Cuts a bitmap into square tiles that overlap by one pixel, since each tile starts tex_size - 1
 * pixels after the previous one. Each tile's pixels are turned into a texture through the
 * activity's createTexture. The collected ids and grid size are then passed to its splitBitmap.
 * When options.rotation is 90, each tile is also rotated clockwise in place, and the grid is
 * walked so the id order and dimensions describe the rotated image.
 */
package com.sydetro.photoeditor;

import android.graphics.Bitmap;

import java.nio.Buffer;
import java.nio.IntBuffer;

/**
 * This class reads an input bitmap, and converts it to
 * squared textures in memory
 *
 */
public class BitmapToTextures{

    /**
     * Default tile edge; the shared pixel buffer and its row stride use this value even when
     * another tex_size is passed.
     */
    public static final int KTexSize = 512;

    public static void splitImage(PhotoEditorActivity context, Bitmap bmp, ImageOptions options){
        splitImage(context,bmp,options,KTexSize);
    }

    public static void splitImage(PhotoEditorActivity context, Bitmap bmp, ImageOptions options, int tex_size){
        final int width = bmp.getWidth();
        final int height = bmp.getHeight();
        final int tex_num_width;
        // Tile count is the ceiling of width / (tex_size - 1): width 1000 with tex_size 512 gives
        // 1000 % 511 = 489, so 1 + 1 = 2 tiles.
        if(width % (tex_size - 1) > 0){
            tex_num_width = width / (tex_size - 1) + 1;
        }else{
            tex_num_width = width / (tex_size - 1);
        }
        final int tex_num_height;
        if(height % (tex_size - 1) > 0){
            tex_num_height = height / (tex_size - 1) + 1;
        }else{
            tex_num_height = height / (tex_size - 1);
        }
        int[] tex_arr = new int[tex_num_width * tex_num_height];

        final IntBuffer ib = IntBuffer.allocate(KTexSize*KTexSize);

        if(options.rotation == 90){
            int k=0;
            // Height of the partial strip, equal to height - (tex_size - 1) * (tex_num_height -
            // 1): for height 1000 and two rows, 1000 - 511 = 489.
            int offset_y = (tex_size - ((tex_size-1) * tex_num_height - height + 1));
            int ar_offset;
            for(int i=0;i<tex_num_width;i++){
                for(int j=tex_num_height - 1; j>=0;j--){
                    int start_x = i*(tex_size-1);
                    // The partial strip is taken from the top (j == 0); the full rows below start
                    // at offset_y - 1, so for height 1000 row 1 covers 488..999.
                    int start_y = (j == 0 ? 0 : (j-1)*(tex_size-1)+offset_y-1);
                    // The partial strip is written into the bottom rows of the buffer; after the
                    // clockwise turn those rows become the tile's left columns, where unrotated
                    // partial tiles also keep their data.
                    ar_offset = (j == 0 ? (tex_size-offset_y)*tex_size: 0);
                    // The last column of tiles gets only width - start_x pixels: width 1000,
                    // start_x 511 gives 489.
                    int draw_picture_size_x = start_x + (tex_size-1) >= width ? tex_size - (start_x + (tex_size-1) - width + 1) : tex_size;
                    int draw_picture_size_y = (j == 0 ? offset_y : tex_size);

                    ((Buffer) ib).clear();
                    bmp.getPixels(ib.array(), 0, KTexSize, start_x, start_y, draw_picture_size_x, draw_picture_size_y);
                    ((Buffer) ib).clear();
                    bmp.getPixels(ib.array(), ar_offset, KTexSize, start_x, start_y, draw_picture_size_x, draw_picture_size_y);
                    BitmapToTextures.rotateArray(ib,tex_size);
                    tex_arr[k] = context.createTexture(ib.array(),tex_size,tex_size);
                    k++;
                }
            }
            // Width and height, and the tile counts, are passed swapped because the rotated image
            // is height pixels wide.
            context.splitBitmap(tex_arr,height,width, tex_num_height, tex_num_width, tex_size, false);
        }else {
            // Tiles are visited row by row, and ids are stored in row-major order at j *
            // tex_num_width + i.
            for (int j = 0; j < tex_num_height; j++) {
                for (int i = 0; i < tex_num_width; i++) {
                    int start_x = i * (tex_size - 1);
                    int start_y = j * (tex_size - 1);
                    int draw_picture_size_x = start_x + (tex_size - 1) >= width ? tex_size - (start_x + (tex_size - 1) - width + 1) : tex_size;
                    int draw_picture_size_y = start_y + (tex_size - 1) >= height ? tex_size - (start_y + (tex_size - 1) - height + 1) : tex_size;

                    ((Buffer) ib).clear();
                    bmp.getPixels(ib.array(), 0, KTexSize, start_x, start_y, draw_picture_size_x, draw_picture_size_y);
                    tex_arr[j * tex_num_width + i] = context.createTexture(ib.array(), tex_size, tex_size);
                }
            }

            context.splitBitmap(tex_arr, width, height, tex_num_width, tex_num_height, tex_size, false);
        }


    }

    /**
     * Rotates the square tile clockwise in place. Each cell (i, j) of the top-left quadrant starts
     * a four-cell cycle: (i,j) to (j,n-1-i) to (n-1-i,n-1-j) to (n-1-j,i) and back to (i,j),
     * carried by t and swap.
     */
    private static void rotateArray(IntBuffer ib, int tex_size)
    {
        int t;
        int swap;

        for(int i = 0; i < tex_size/2; i++) {
            for(int j = 0; j < tex_size/2; j++) {
                t = ib.array()[i*tex_size+j];
                swap = ib.array()[(j*tex_size+(tex_size-1)-i)];
                ib.array()[(j*tex_size+(tex_size-1)-i)] = t;

                t = swap;
                swap = ib.array()[((tex_size-1)-i)*tex_size+(tex_size-1)-j];
                ib.array()[((tex_size-1)-i)*tex_size+(tex_size-1)-j] = t;

                t = swap;
                swap = ib.array()[((tex_size-1)-j)*tex_size+i];
                ib.array()[((tex_size-1)-j)*tex_size+i] = t;

                ib.array()[i*tex_size+j] = swap;
            }
        }
    }
}
