/*
 * Describes a menu or home page entry with nested child pages, built either from server JSON or
 * from a database cursor. The JSON constructor recurses into its children array and also keeps
 * that array as text in children_json. The cursor constructor rebuilds the children by parsing
 * that text back through the JSON constructor. In both paths, children whose title is null, empty
 * or the text null are dropped, and the rest are marked with the child list type.
 */
package com.zalverel.object;

import android.database.Cursor;
import android.util.Log;

import com.zalverel.tools.WordpressRequests;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Page {
    /**
     * Fixed ids for built-in entries, consecutive from 0x7f000000; they share the id field with
     * ids read from JSON or a cursor.
     */
    public static final int PAGE_ID_FAV = 0x7f000000;
    public static final int PAGE_ID_EMAIL = 0x7f000001;
    public static final int PAGE_ID_SETTINGS = 0x7f000002;
    public static final int PAGE_ID_LOGOUT = 0x7f000003;
    public static final int PAGE_ID_FACEBOOK = 0x7f000004;
    public static final int PAGE_ID_TWITTER = 0x7f000005;

    public static class PAGE_FIELDS {
        public static String PAGE_ID = "id";
        public static String LINK = "link";
        public static String ML_LINK = "ml_link";
        public static String TITLE = "title";
        public static String ML_IMAGE_URL = "ml_image_url";

        /**
         * Only LIST_TYPE_CHILD is assigned in this class. The JSON constructor sets list_type to
         * empty, and the cursor constructor reads it from column 7.
         */
        public static String LIST_TYPE_MENU = "menu";
        public static String LIST_TYPE_HOME = "home";
        public static String LIST_TYPE_CHILD = "child";

        public static String CHILDREN = "children";
    }

    public int id = 0;
    public boolean gotCache = false;
    public String link = "";
    public String ml_link = "";
    public String title = "";
    public String ml_image_url = "";
    public String list_type = "";

    /**
     * Left null by the no-argument constructor; every other constructor starts it as an empty
     * list.
     */
    public List<Page> list_children;
    public String children_json;

    public Page(){}

    public Page(int id, String title, String list_type) {
        this.id = id;
        this.title = title;
        this.list_type = list_type;
        this.list_children = new ArrayList<Page>();
    }

    /**
     * Reads id from column 1, link from 2, ml_link from 3, title from 4, image URL from 5,
     * children JSON from 6 and list type from 7; column 0 is not read.
     */
    public Page(Cursor cursor) {
        int i = 0;
        this.list_children = new ArrayList<Page>();
        id = cursor.getInt(1);
        title = cursor.getString(4);
        link = cursor.getString(2);
        ml_link = cursor.getString(3);
        ml_image_url = cursor.getString(5);
        list_type = cursor.getString(7);
        children_json = cursor.getString(6);
        if (children_json != null && !children_json.equals("")  )
        {                
            // Only the JSONArray constructor can reach this catch, so malformed children text
            // leaves list_children empty while the page itself is still built.
            try {
                JSONArray jArray_pages = new JSONArray(children_json);
                for (i = 0; i < jArray_pages.length(); i++) {
                    Page page = null;
                    try {
                        page = new Page(jArray_pages.getJSONObject(i));
                    } catch (JSONException e) {
                        Log.e("PARSING PAGE",
                                "Error parsing data for page " + e.toString());
                    }
                    // A child that failed to parse is null here and is skipped along with untitled
                    // ones.
                    if (page != null && page.getTitle() != null && !page.getTitle().equals("") && !page.getTitle().equals("null")) {
                        page.setList_type(PAGE_FIELDS.LIST_TYPE_CHILD);
                        this.list_children.add(page);
                    }
                }    
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.i("PARSING PAGE FROM CURSOR", "Parsing page. Title: " + title);
    }

    /**
     * Throws JSONException when id, title, link or ml_link is missing, because getString requires
     * each key. ml_image_url and children are optional.
     */
    public Page(JSONObject json_data) throws JSONException {
        this.list_children = new ArrayList<Page>();

        int i;
        // org.json reads a JSON null as the text null, so such an id stays 0 and such a title
        // stays empty.
        if (!json_data.getString(PAGE_FIELDS.PAGE_ID).equals("null")) {
            this.id = json_data.getInt(PAGE_FIELDS.PAGE_ID);
        }
        if (!json_data.getString(PAGE_FIELDS.TITLE).equals("null")) {
            this.title = json_data.getString(PAGE_FIELDS.TITLE);
        }
        Log.i("PARSING PAGE", "Parsing page. Title: " + this.title);

        this.link = json_data.getString(PAGE_FIELDS.LINK);
        if (!json_data.has(PAGE_FIELDS.ML_IMAGE_URL) || json_data.getString(PAGE_FIELDS.ML_IMAGE_URL).equals("null")) {
            this.ml_image_url = "";
        } else {
            this.ml_image_url = json_data.getString(PAGE_FIELDS.ML_IMAGE_URL);
        }
        this.list_type = "";
        this.ml_link = json_data.getString(PAGE_FIELDS.ML_LINK);
        // Removes every backslash left in the link text after JSON decoding.
        this.ml_link = this.ml_link.replace("\\", "");

        if (json_data.has(PAGE_FIELDS.CHILDREN)) {
            // The key is checked with Page.PAGE_FIELDS.CHILDREN but read with
            // WordpressRequests.JSON_FIELDS.CHILDREN, so the two names must match.
            JSONArray jArray_pages = json_data.getJSONArray(WordpressRequests.JSON_FIELDS.CHILDREN);
            // Kept as text in the same form that the cursor constructor parses back into children.
            children_json = jArray_pages.toString();
            for (i = 0; i < jArray_pages.length(); i++) {
                Page page = null;
                try {
                    // Recursive: each child runs this constructor, so grandchildren fill the
                    // child's own list. A child that throws is logged and skipped without stopping
                    // its siblings.
                    page = new Page(jArray_pages.getJSONObject(i));
                } catch (JSONException e) {
                    Log.e("PARSING PAGE",
                            "Error parsing data for page " + e.toString());
                }
                if (page != null && page.getTitle() != null && !page.getTitle().equals("") && !page.getTitle().equals("null")) {
                    page.setList_type(PAGE_FIELDS.LIST_TYPE_CHILD);
                    this.list_children.add(page);
                }
            }
        }
        else
            this.children_json = "";
    }

    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public String getLink() {
        return link;
    }
    public void setLink(String link) {
        this.link = link;
    }
    public String getMl_link() {
        return ml_link;
    }
    public void setMl_link(String ml_link) {
        this.ml_link = ml_link;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getMl_image_url() {
        return ml_image_url;
    }
    public void setMl_image_url(String ml_image_url) {
        this.ml_image_url = ml_image_url;
    }
    public String getList_type() {
        return list_type;
    }
    public void setList_type(String list_type) {
        this.list_type = list_type;
    }
    public String getChildren_json() {
        return children_json;
    }
    public void setChildren_json(String children) {
        this.children_json = children;
    }
    
    @Override
    public String toString() {
        return "Page [id=" + id + ", link=" + link + ", ml_link=" + ml_link
                + ", title=" + title + ", ml_image_url=" + ml_image_url
                + ", list_type=" + list_type + "]";
    }
}
