/*
 * Models a post, built from server JSON or from a stored database row, and turns its date into a
 * display label. Both constructors parse the date text with the same pattern and pass it to
 * buildDateString. That method reads localized strings through BaseApplication.getInstance, so the
 * application must already be created. The JSON path builds images and videos into a Media object,
 * while the cursor path keeps only one stored image URL and no videos. Both paths leave categories
 * as an empty list, comments null and is_favorite false.
 */
package com.zalverel.object;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateUtils;
import android.util.Log;

import com.zalverel.application.BaseApplication;
import com.zalverel.tools.MLWebView;
import com.obtetec.android.R;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Post implements Serializable{

    public static class POST_FIELDS {
        public static String POST_ID = "post_id";
        public static String TITLE = "title";
        public static String CONTENT = "content";
        public static String AUTHOR = "author";
        public static String PERMALINK = "permalink";
        public static String DATE = "date";
        public static String IMAGES = "images";
        public static String VIDEOS = "videos";
        public static String POST_DESCRIPTION = "post_description";

        public static String CATEGORIES = "categories";

        public static String COMMENTS_COUNT = "comments-count";
        public static String TAB = "tab";
        public static String LAZY = "lazy";

        public static String CUSTOM1 = "custom1";
        public static String EXCERPT = "excerpt";
    }
    // Attributes
    public int id;
    public String title;
    public String content;
    public Media medias;
    public User author;
    /**
     * Null when the date text fails to parse; in the JSON path str_date then stays null too.
     */
    public Date date;
    public String str_date;

    // Comments
    public List<Comment> list_comments;

    // Categories
    public List<Category> list_categories;

    // Favorites
    public boolean is_favorite;

    public String url;
    /**
     * Read only by the cursor constructor; the JSON constructor leaves it null.
     */
    public String post_description;
    public int comments_count;
    public String tab;
    public boolean lazy;
    public String custom1;
    public String excerpt;

    /**
     * Set from post_type by the JSON constructor, empty when absent; the cursor constructor leaves
     * it null.
     */
    public String type;

    public Post() {
    }

    /**
     * Compares calendar days in the default time zone by formatting both dates as yyyy-MM-dd, so
     * any two times on the same day match.
     */
    private boolean isToday(Date post_date)
    {
        // Today date
        Date today = new Date();

        // Get date as string for comparison
        DateFormat dt = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        String str_date_post = dt.format(post_date);
        String str_date_today = dt.format(today);

        // Compare
        if ( str_date_post.equals(str_date_today) )
            return true;
        else
            return false;
    }

    private boolean isTomorrow(Date post_date)
    {
        // Tomorrow date
        Date today = new Date();
        // Now plus 24 hours gives a time on the next calendar day, whose yyyy-MM-dd text is
        // compared with the post's.
        today.setTime(today.getTime() + DateUtils.DAY_IN_MILLIS);

        // Get date as string for comparison
        DateFormat dt = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        String str_date_post = dt.format(post_date);
        String str_date_tomorrow = dt.format(today);

        // Compare
        if ( str_date_post.equals(str_date_tomorrow) )
            return true;
        else
            return false;

    }
    /**
     * Future dates at least one full hour ahead read as today or tomorrow with HH:mm, otherwise as
     * dd/MM/yy. Past dates, and future ones less than an hour ahead, read as today with HH:mm when
     * under 24 hours old and as a pluralized day count after that. Differences use this.date while
     * formatting uses the argument, and both callers pass this.date.
     */
    private String buildDateString(Date date)
    {
        // String to return
        String res_string = "";

        // Set today date
        Date today = new Date();

        // Compute date difference in days and hours
        int diff_days = (int) ((today.getTime() - this.date.getTime()) / (1000 * 60 * 60 * 24));
        int diff_hours = (int) ((today.getTime() - this.date.getTime()) / (1000 * 60 * 60));

        if ( diff_hours < 0) {
            if (isToday(date)) {
                res_string = BaseApplication.getInstance().getString(R.string.date_today);
                SimpleDateFormat dt = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                res_string += " " + dt.format(date);
            } else {
                if (isTomorrow(date)) {
                    res_string = BaseApplication.getInstance().getString(R.string.date_tomorrow);
                    SimpleDateFormat dt = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                    res_string += " " + dt.format(date);
                }else{
                    SimpleDateFormat dt = new SimpleDateFormat("dd/MM/yy", Locale.ENGLISH);
                    res_string = dt.format(date);
                }
            }
        }else{
            // diff_days is 0 for anything under 24 hours old, so a post from 23 hours ago, late
            // the previous evening, still gets the today label.
            if ( diff_days == 0 ) {
                res_string = BaseApplication.getInstance().getString(R.string.date_today);
                SimpleDateFormat dt = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                res_string += " " + dt.format(date);
            } else {
                if ( diff_days > 0 ) {
                    // The day count picks the plural form and also fills the format argument, so 3
                    // days formats the date_day plural with 3.
                    res_string = BaseApplication.getInstance().getResources().getQuantityString(R.plurals.date_day, diff_days, diff_days);
                }
            }
        }

        return res_string;
    }

    //JSON Constructor
    public Post(JSONObject json_data, Context context) {

        try {
            JSONArray json_images;
            JSONArray json_videos;
            int i;

            // optInt gives 0 when post_id is absent, unlike the getString and getInt reads, which
            // throw.
            this.id = json_data.optInt(POST_FIELDS.POST_ID);
            this.title = json_data.getString(POST_FIELDS.TITLE);
            this.content = json_data.getString(POST_FIELDS.CONTENT);
            this.author = new User(json_data.getJSONObject(POST_FIELDS.AUTHOR));

            this.url = json_data.getString(POST_FIELDS.PERMALINK);

            this.is_favorite = false;
            this.comments_count = json_data.getInt(POST_FIELDS.COMMENTS_COUNT);

            this.tab = "";
            // True only when the value's text is exactly true; an absent key gives empty text and
            // so false.
            this.lazy = json_data.optString(POST_FIELDS.LAZY).equals("true");

            this.type = json_data.optString("post_type");

            // Date
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.ENGLISH);

            try {
                this.date = df.parse(json_data.getString(POST_FIELDS.DATE));
                this.str_date = buildDateString(this.date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            List<Image> list_images = new ArrayList<Image>();
            List<Video> list_videos = new ArrayList<Video>();

            json_images = json_data.getJSONArray(POST_FIELDS.IMAGES);
            for (i = 0; i < json_images.length(); i++) {
                list_images.add(new Image(json_images.getJSONObject(i)));
            }

            json_videos = json_data.getJSONArray(POST_FIELDS.VIDEOS);
            for (i = 0; i < json_videos.length(); i++) {
                // Videos are read as plain strings, while images go through the Image JSON
                // constructor.
                list_videos.add(new Video(json_videos.getString(i)));
            }
            this.medias = new Media(list_images, list_videos);

            this.list_categories = new ArrayList<Category>();

            this.custom1 = json_data.optString(POST_FIELDS.CUSTOM1, "");
            this.excerpt = json_data.optString(POST_FIELDS.EXCERPT, "");
        } catch (JSONException e) {
        	Log.e("PARSING POST", "Error parsing data for post " + e.toString());
        }
    }
     
    //Cursor constructor
    public Post(Cursor cursor, Context context) {
        this.id = cursor.getInt(1);
        this.title = cursor.getString(2);
        this.content = cursor.getString(3);
        this.url = cursor.getString(5);
        this.is_favorite = false;
        this.post_description = cursor.getString(9);
        this.comments_count = cursor.getInt(11);
        this.tab = cursor.getString(12);
        this.lazy = cursor.getString(13).equals("true");
        this.custom1 = cursor.getString(14);
        this.excerpt = cursor.getString(15);

        DateFormat df = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.ENGLISH);
        try {
            this.date = df.parse(cursor.getString(6));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Runs even when parsing failed. A null date then makes buildDateString throw.
        this.str_date = buildDateString(this.date);

        this.author = User.decodeForSQLite( cursor.getString(4) );

        List<Video> list_videos = new ArrayList<Video>();

        this.medias = new Media();

        String url_img = cursor.getString(7);
        // An empty or null stored URL leaves the image list empty.
        if(url_img != null && url_img.length() > 0) {
            // Replaces the list with one Image built from the URL, which sets only big_thumb_url;
            // getLargestImageUrl then returns that URL.
            getMedias().list_images = new ArrayList<Image>();
            getMedias().getList_images().add(new Image(url_img));
        }

        // No videos are stored, so this list is always empty on the cursor path.
        getMedias().list_videos = list_videos;

        this.list_categories = new ArrayList<Category>();
    }

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}	
	public Media getMedias() {
		return medias;
	}
	public void setMedias(Media medias) {
		this.medias = medias;
	}
	public User getAuthor() {
		return author;
	}
	public void setAuthor(User author) {
		this.author = author;
	}	
	public Date getDate() {
		return date;
	}

    public void setDate(Date date) {
        this.date = date;
    }

    public String getStr_date() {
		return str_date;
	}

	public void setStr_date(String str_date) {
		this.str_date = str_date;
	}

	public List<Comment> getList_comments() {
		return list_comments;
	}

	public void setList_comments(List<Comment> list_comments) {
		this.list_comments = list_comments;
	}

	public boolean isIs_favorite() {
		return is_favorite;
	}
	public void setIs_favorite(boolean is_favorite) {
		this.is_favorite = is_favorite;
	}
	public String getURL() {
		return url;
	}
	public void setURL(String uRL) {
		url = uRL;
	}
	public int getComments_count() {
		return comments_count;
	}
	public void setComments_count(int comments_count) {
		this.comments_count = comments_count;
	}
	public String getPost_description() {
		return post_description;
	}
	public void setPost_description(String post_description) {
		this.post_description = post_description;
	}
	public List<Category> getList_categories() {
		return list_categories;
	}
	public void setList_categories(List<Category> list_categories) {
		this.list_categories = list_categories;
	}
	public String getTab() {
		return tab;
	}
	public void setTab(String tab) {
		this.tab = tab;
	}

    /**
     * Returns the text form that the cursor constructor compares against true, so storing this
     * value and reading it back keeps the flag.
     */
    public String getLazy() {
        return lazy ? "true" : "false";
    }

    public void setCustom1(String custom) {
        this.custom1 = custom;
    }

    public String getCustom1() {
        return this.custom1;
    }

    public void setExcerpt(String excerpt) {
        this.excerpt = excerpt;
    }

    public String getExcerpt() {
        return this.excerpt;
    }

    /**
     * Leaves out lazy, custom1, excerpt and type.
     */
    @Override
	public String toString() {
		return "Post [id=" + id + ", title=" + title + ", content=" + content
				+ ", medias=" + medias + ", author=" + author + ", date=" + date
				+ ", str_date=" + str_date + ", list_comments=" + list_comments
				+ ", list_categories=" + list_categories + ", is_favorite=" + is_favorite
				+ ", url=" + url + ", post_description=" + post_description + ", comments_count="
				+ comments_count + ", tab=" + tab + "]";		
	}

    /**
     * Neither constructor sets this; it stays null until assigned directly.
     */
    public MLWebView parentWebView;
}
