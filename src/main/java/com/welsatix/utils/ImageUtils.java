package com.welsatix.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsatix.yxdr.control.ImageLoader;

import java.io.File;

public class ImageUtils
{
    /**
     * Both zoom overloads share this matrix, and each resets it before scaling so earlier factors
     * do not compound.
     */
    private static Matrix matrix = new Matrix();

    public static void setImageView(final ImageView imageView, final String fileName, final Activity activity)
    {
        // A null or empty name leaves the view untouched.
        if(TextUtils.isEmpty(fileName))
        {
            return;
        }

        if(fileName.contains("http://"))
        {
            String uri = ImageLoader.getLocalPath(fileName);
            if(uri == null)
            {
                 // The view is changed only inside runOnUiThread, since views must be updated on
                 // the UI thread. A failed download leaves the view as it was.
                 ImageLoader.downLoad(fileName, new ImageLoader.DownloadCallback()
                {
                    @Override
                    public void onSuccess(final String filePath)
                    {
                        activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if(imageView != null)
                                {
                                    imageView.setImageURI(Uri.parse(filePath));
                                    imageView.setVisibility(View.VISIBLE);
                                }
                            }
                        });

                    }

                    @Override
                    public void onFailed(int responseCode, String errorMessage)
                    {

                    }
                });
            }
            else
            {
                if(imageView != null)
                {
                    imageView.setImageURI(Uri.parse(uri));
                    imageView.setVisibility(View.VISIBLE);
                }
            }
        }
        else
        {
            if(imageView != null)
            {
                imageView.setImageURI(Uri.parse(fileName));
                imageView.setVisibility(View.VISIBLE);
            }
        }
    }

    public static void setTextRightImage(final TextView textView, final String fileName,final Activity activity)
    {

        // Only null is rejected here. An empty name reaches setTextDrawable, which ignores it.
        if(fileName == null)
        {
            return;
        }

        if(fileName.contains("http://"))
        {
            String path = ImageLoader.getLocalPath(fileName);
            if(path == null)
            {
                 ImageLoader.downLoad(fileName, new ImageLoader.DownloadCallback()
                {
                    @Override
                    public void onSuccess(final String filePath)
                    {
                        activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                setTextDrawable(filePath, textView);
                            }
                        });

                    }

                    @Override
                    public void onFailed(int responseCode, String errorMessage)
                    {

                    }
                });
            }
            else
            {
                setTextDrawable(path, textView);
            }
        }
        else
        {
            setTextDrawable(fileName, textView);
        }


    }

    /**
     * Bounds must be set before setCompoundDrawables, which uses them as given, so the image is
     * always drawn 30 by 20 pixels on the right, whatever its own size. A file that does not
     * decode gives a null drawable and leaves the text view unchanged.
     */
    static void setTextDrawable(String filePath, TextView textView)
    {
        if(!TextUtils.isEmpty(filePath))
        {
            Drawable drawable = Drawable.createFromPath(fiterPath(filePath));
            if(drawable != null)
            {
                drawable.setBounds(0,0,30,20);
                textView.setCompoundDrawables(null, null, drawable, null);
            }
        }
    }
    /**
     * Removes a leading "/mnt", so "/mnt/sdcard/a.png" becomes "/sdcard/a.png". Other paths, and
     * null, pass through unchanged.
     */
    public static String fiterPath(String filePath)
    {
        if(filePath != null && filePath.startsWith("/mnt"))
        {
            return filePath.substring(4);
        }

        return filePath;
    }

    /**
     * Uses the larger of the two size ratios as inSampleSize, each ratio rounded up only when its
     * remainder exceeds half the limit. For example, a 1000 by 600 file with limits of 300 by 300
     * gives 1000/300 = 3 with remainder 100, which stays 3, and 600/300 = 2, so the sample size is
     * 3. Both limits must be non-zero, or the division throws.
     */
    public static Bitmap getBitmap(int maxWidth, int maxHeight, String fileName)
    {
        BitmapFactory.Options options = getBitmapOptions(fileName);
        int widthSize = options.outWidth / maxWidth;
        int heightSize = options.outHeight / maxHeight;

        if (options.outWidth % maxWidth > maxWidth / 2)
        {
            widthSize++;
        }
        if (options.outHeight % maxHeight > maxHeight / 2)
        {
            heightSize++;
        }
        if (widthSize > heightSize)
        {
            options.inSampleSize = widthSize;
        }
        else
        {
            options.inSampleSize = heightSize;
        }

        com.welsatix.yxdr.Log.d("zqt", "inSampleSize:" + options.inSampleSize);

        return BitmapFactory.decodeFile(fileName, options);

    }

    public static BitmapFactory.Options getBitmapOptions(String fileName)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decoding only fills outWidth and outHeight and allocates no
        // pixels. The flag is cleared again so getBitmap can decode for real with the same
        // options.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileName, options);
        options.inJustDecodeBounds = false;
        return options;
    }

    /**
     * Scales both axes by factor with filtering; a factor of 0.5 turns 200 by 100 into 100 by 50.
     */
    public static Bitmap zoom(Bitmap bm, float factor)
    {
        Bitmap bitmap = null;

        matrix.reset();
        matrix.postScale(factor, factor);

        bitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);

        return bitmap;
    }

    public static Bitmap zoom(Drawable drawable, float factor)
    {
        Bitmap bitmap = null;
        // The drawable must be a BitmapDrawable, or the cast throws ClassCastException.
        Bitmap bm = ((BitmapDrawable)drawable).getBitmap();
        matrix.reset();
        matrix.postScale(factor, factor);

        bitmap = Bitmap.createBitmap(bm, 0, 0,  bm.getWidth(), bm.getHeight(), matrix, true);

        return bitmap;
    }


    /**
     * Centres a bitmap smaller than the display by left and top padding only; a larger one starts
     * at the top left. For example, a 480-wide display and a 300-wide bitmap give padLeft = 90.
     */
    public static void centerImage(Activity activity, ImageView imageView, Bitmap bmp)
    {
        Display currDisplay = activity.getWindowManager().getDefaultDisplay();
        int padLeft = 0, padTop = 0;
        if (bmp.getWidth() < currDisplay.getWidth())
        {
            padLeft = (currDisplay.getWidth() - bmp.getWidth()) / 2;
        }
        if (bmp.getHeight() < currDisplay.getHeight())
        {
            padTop = (currDisplay.getHeight() - bmp.getHeight()) / 2;
        }
        imageView.setPadding(padLeft, padTop, 0, 0);
    }

    public static Bitmap createScaledBitmap(Bitmap srcBitmap, int scaledWidth, int scaledHeight, Bitmap.Config bitmapConfig)
    {
        Bitmap localBitmap;
        // When the size is unchanged, the result is a mutable copy in bitmapConfig. Otherwise a
        // filtered rescale is made, and bitmapConfig is not used.
        if ((scaledWidth == srcBitmap.getWidth()) && (scaledHeight == srcBitmap.getHeight()))
        {
            localBitmap = srcBitmap.copy(bitmapConfig, true);
        }
        else
        {
            localBitmap = Bitmap.createScaledBitmap(srcBitmap, scaledWidth, scaledHeight, true);
        }
        return localBitmap;
    }



    public static void recycleBitmap(Bitmap bitmap)
    {
        // Null and already recycled bitmaps are skipped, so calling this twice on one bitmap does
        // nothing the second time.
        if ((bitmap != null) && (!bitmap.isRecycled()))
        {
            bitmap.recycle();
        }
    }

    public static Intent getViewImageIntent(ContentResolver contentResover, String filePath)
    {
        // Remote images are resolved to their local cached copy
        String pathString = filePath;
        // A remote image must already have a local path, because a null path makes new File throw
        // NullPointerException.
        if(filePath.contains("http://"))
        {
            pathString = ImageLoader.getLocalPath(filePath);
        }

        // View image event
        Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.setDataAndType(Uri.fromFile(new File(pathString)), "image/*");

        // Let the viewing app read the image
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        return intent;
    }
}
