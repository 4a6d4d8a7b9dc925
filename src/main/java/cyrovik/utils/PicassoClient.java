/*
 * Loads a URL's image into an ImageView through Picasso, and falls back to the bundled logo
 * drawable when the URL is null or empty.
 */
package cyrovik.utils;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import cyrovik.R;

public class PicassoClient {
    public static void downloadImage(Context context, String url, ImageView view){
        if(url!=null && url.length()>0){
            Picasso.get().load(url).placeholder(R.drawable.ic_logo).into(view);
        }else{
            Picasso.get().load(R.drawable.ic_logo).into(view);
        }
    }
}
