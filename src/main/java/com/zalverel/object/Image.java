/*
 * Holds the three size variants of an image URL and moves them between server JSON and a flat text
 * form. The JSON constructor reads each variant through one helper that accepts several value
 * shapes. toString writes "key=value; ..." text, and decodeForSQLite parses a bracketed,
 * comma-separated list of those strings back into Image objects, which is the shape List.toString
 * produces from them.
 */
package com.zalverel.object;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * Holds information about an image
 *
 */
public class Image {
    public String big_thumb_url = "";
    public String full = "";
    public String thumb_url = "";

    public Image() {}

    public Image(String big_thumb_url) {
        this.big_thumb_url = big_thumb_url;
    }

    public Image(JSONObject json_data) {
        this.big_thumb_url = imageUrlFromJSONObject(json_data, IMAGE_FIELDS.BIG_THUMB);
        this.full = imageUrlFromJSONObject(json_data, IMAGE_FIELDS.FULL);
        this.thumb_url = imageUrlFromJSONObject(json_data, IMAGE_FIELDS.THUMB);
    }

    /**
     * Returns the empty string for a missing key, an unhandled value type or any exception. An
     * object yields its url field and an array its first element. A string yields its own value,
     * except the text false, which also maps to empty; for example {"thumb":"false"} gives "" for
     * THUMB.
     */
    private String imageUrlFromJSONObject(JSONObject jsonObject, String key) {
        try {
            Object jo = jsonObject.get(key);
            if(jo instanceof JSONObject) {
                JSONObject json_image = (JSONObject)jo;
                return json_image.getString(IMAGE_FIELDS.URL);
            }
            if(jo instanceof JSONArray) {
                return ((JSONArray)jo).getString(0);
            }
            if(jo instanceof String) {
                String url = (String)jo;
                return url.equals("false") ? "" : url;
            }
        }
        catch(Exception e) {}
        return "";
    }

    public static class IMAGE_FIELDS {
        public static String BIG_THUMB = "big-thumb";

        public static String URL = "url";
        public static String FULL = "full";
        public static String THUMB = "thumb";
    }

    public String getBig_thumb_url() {
        return big_thumb_url;
    }

    public void setBig_thumb_url(String big_thumb_url) {
        this.big_thumb_url = big_thumb_url;
    }

    public String getFull() {
        return full;
    }

    public void setFull(String full) {
        this.full = full;
    }

    public String getThumb_url() {
        return thumb_url;
    }

    public void setThumb_url(String thumb_url) {
        this.thumb_url = thumb_url;
    }

    @Override
    public String toString() {
        return "big_thumb_url=" + big_thumb_url + "; full=" + full + "; thumb_url=" + thumb_url;
    }

    /**
     * Get image url for the image with the maximum resolution.
     * @return image url
     */
    public String getLargestImageUrl() {
        // Falls back from full to big_thumb_url to thumb_url, skipping null or empty values, and
        // returns null when all three are empty. An Image with only big_thumb_url "b.jpg" returns
        // "b.jpg".
        return (full != null && full.length() > 0) ? full : (big_thumb_url != null && big_thumb_url.length() > 0) ? big_thumb_url : (thumb_url != null && thumb_url.length() > 0) ? thumb_url : null;
    }

    public static List<Image> decodeForSQLite(String images_text) {
        // Drops the first and last characters, which are taken to be brackets. Input shorter than
        // two characters throws, and "[]" yields one Image with every field left empty.
        String[] images_array = images_text.substring(1, images_text.length() -1).split(", ");
        List<Image> images = new ArrayList<Image>();
        for (int i = 0; i < images_array.length; i++)
        {
            Image image_obj = new Image();
            String[] fields = images_array[i].split("; ");
            for (int j=0; j<fields.length; j++)
            {
                // The limit of 2 keeps any = inside a value, so "full=a.jpg?w=1" sets full to
                // "a.jpg?w=1".
                String[] key_val = fields[j].split("=", 2);
                if (key_val[0].equals("big_thumb_url"))
                {
                    image_obj.setBig_thumb_url(key_val[1]);
                }
                else if (key_val[0].equals("full"))
                {
                    image_obj.setFull(key_val[1]);
                }
                if (key_val[0].equals("thumb_url"))
                {
                    image_obj.setThumb_url(key_val[1]);
                }
            }            

            images.add(image_obj);
        }

        return images;        

    }
}
