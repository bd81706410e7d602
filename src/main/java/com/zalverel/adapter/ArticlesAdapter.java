/*
 * List adapter that renders Post rows in one of two layouts, compact or extended, chosen by a
 * stored view preference. The preference is cached in extended_view and refreshed whenever items
 * are added, and getView reuses a row only when its PostView holder was built for that same
 * layout. Each bind sets the thumbnail through the image loader, plus the title, date, comment
 * counter, a custom field and, in the extended layout, the excerpt. Each of these is shown or
 * hidden according to the post's data and settings read from preferences.
 */
package com.zalverel.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalverel.application.BaseApplication;
import com.zalverel.object.Post;
import com.zalverel.tools.MySharedPreferences;
import com.mopub.nativeads.ViewBinder;
import com.obtetec.android.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Collection;
import java.util.List;

public class ArticlesAdapter extends ArrayAdapter<Post> {
	/**
	 * The only view type; getItemViewType always returns it.
	 */
	private static final int EXISTING_ROW_TYPE = 0;
	private final Activity activity;
	/**
	 * Cached list-style preference, re-read on construction and before every add, so rows built
	 * afterwards use the current style.
	 */
	private Boolean extended_view;
	ViewBinder mViewBinder = null;
	/**
	 * Static, so one count is shared by every adapter instance and grows with each getView call;
	 * it only feeds the log line.
	 */
	private static int total = 0;
	
    public ArticlesAdapter(Activity activity, List<Post> list_post) {
    	
        super(activity, com.obtetec.android.R.layout.item_article, list_post);
        this.activity = activity;
    	extended_view = (new MySharedPreferences(activity)).getPreferencesView();
    }
    
    @Override
	public void add(Post object) {
    	// The style is re-read before inserting, so a style change made elsewhere takes effect
    	// when the list next grows; both addAll overrides do the same.
    	extended_view = (new MySharedPreferences(activity)).getPreferencesView();
    	super.add(object);
	}
    
    @Override
	public void addAll(Collection<? extends Post> collection) {
    	extended_view = (new MySharedPreferences(activity)).getPreferencesView();
    	super.addAll(collection);
	}
    
    @Override
	public void addAll(Post... items) {
    	extended_view = (new MySharedPreferences(activity)).getPreferencesView();
    	super.addAll(items);
	}
    
    @Override
	public int getCount() {
		return super.getCount();
	}

    /**
     * With a single type, a recycled row may come from either layout, which is why getView
     * compares the holder's extended flag.
     */
    @Override
    public int getViewTypeCount() {
    	return 1;
    }

    @Override
    public Post getItem(int position) {
        
    	return super.getItem(position);
    }
    
    @Override
    public int getItemViewType(int position) {    	
        	return EXISTING_ROW_TYPE;
    }
 
    @Override
	public View getView(int position, View convertView, ViewGroup parent) { 
        View rowView = convertView;
        PostView postView = null;

        // reuse views
        if (rowView != null) {
            postView = (PostView) rowView.getTag();
            // A recycled row built for the other style is dropped and inflated anew. Example: the
            // holder has extended=true while the preference is false, so rowView is set to null.
            if (postView.extended != extended_view ) {
            	rowView = null;
            }
        }
        	    	            
        if (rowView == null) {
        
	    	// configure view holder
	        
	        LayoutInflater inflater = activity.getLayoutInflater();
            postView = new PostView();
            
            if(extended_view){
            	// Only the extended layout supplies txt_excerpt; in a compact holder it stays
            	// null.
            	rowView = inflater.inflate(R.layout.item_article_extended, null);
            	postView.extended = true;
            	postView.txt_excerpt = (TextView) rowView.findViewById(R.id.txt_excerpt);
            }else{
            	postView.extended = false;
            	rowView = inflater.inflate(R.layout.item_article, null);
            }
            postView.txt_title = (TextView) rowView.findViewById(R.id.txt_title_art);
        	postView.txt_date = (TextView) rowView.findViewById(R.id.txt_date_art);
        	
        	postView.img_article = (ImageView) rowView.findViewById(R.id.img_art);
        	postView.txt_comments = (TextView) rowView.findViewById(R.id.text_comments);
        	postView.layout = (LinearLayout) rowView.findViewById(R.id.comments);
        	// Hidden until binding, which always sets it to VISIBLE or GONE below.
        	postView.layout.setVisibility(View.INVISIBLE);
        	
        	postView.txt_custom1 = (TextView) rowView.findViewById(R.id.txt_custom1);
      		rowView.setTag(postView);
        }
         
        Post post=getItem(position);      
        
        total++;
        Log.i("ArticlesAdapter", "total: " + total + " article: " + post.getTitle());
        
        // The image block is skipped when the layout has no image view.
        if (postView.img_article!=null){
        	if (post.getMedias() != null && post.getMedias().list_images != null ){
                int width_view_without_margin = 0;
        		if(!extended_view ){
                    Display display = activity.getWindowManager().getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);
                    int width_view = size.x;
                    int marginToRemove = activity.getResources().getDimensionPixelSize(R.dimen.margin_list_posts);
                    width_view_without_margin = width_view-(marginToRemove*2);
        		}else{
        			width_view_without_margin=postView.img_article.getWidth();
        		}
        		
        		// The recycled row's old bitmap is cleared before the asynchronous load, so the
        		// previous post's picture does not show while the new one arrives.
        		postView.img_article.setImageBitmap(null);
        		if (post.getMedias().list_images.size() > 0){
        			if (post.getMedias().list_images.get(0).getBig_thumb_url()!=null){
        				BitmapFactory.Options options = new BitmapFactory.Options();
        				options.outHeight = 10;
        				options.outWidth = 10;
        				
		                DisplayImageOptions imgOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				                .decodingOptions(options)
				                .cacheOnDisc(true).build();
		                
		                BaseApplication.initImageLoader(activity);
		                // Only the first image's big thumbnail is shown, cached in memory and on
		                // disk; rows with no images or no such URL hide the view.
		                ImageLoader.getInstance().displayImage(post.getMedias().list_images.get(0).getBig_thumb_url(), postView.img_article, imgOptions);
		                postView.img_article.setVisibility(View.VISIBLE);
        			}else{
        				postView.img_article.setVisibility(View.GONE);
        			}
	                
        		}else{
        			postView.img_article.setVisibility(View.GONE);
        		}
	                
        	}else{
        		postView.img_article.setVisibility(View.GONE);
        	}
        }
        
        SharedPreferences settings = activity.getSharedPreferences("ZalverelPreferences", Context.MODE_PRIVATE);
        
        // The key defaults to true when absent; when dates are off, a single space is set instead
        // of the date.
        boolean showDates = settings.getBoolean("enable_dates",true);
        
        postView.txt_title.setText(post.getTitle());
        if(showDates){
        	postView.txt_date.setText(post.getStr_date());
        }else{
        	postView.txt_date.setText(" ");
        }
                
        int comments = post.comments_count;
        boolean showComments = false;
        
        // The counter shows only for a positive count and when the setting allows it; showComments
        // then steers where the custom field is placed.
        if (comments > 0 && MySharedPreferences.willShowCommentsCount(activity)) {
       		postView.txt_comments.setText(""+comments);
       		postView.layout.setVisibility(View.VISIBLE);
       		
       		showComments = true;
        } else {
        	postView.layout.setVisibility(View.GONE);
        }
        
        String custom = post.getCustom1();
        if (MySharedPreferences.willShowCustomFields(activity) && custom.length() > 0) {
        	postView.txt_custom1.setVisibility(View.VISIBLE);
        	postView.txt_custom1.setText( custom );
            
        	// In the extended layout the field is right-aligned beside the date, or left-aligned
        	// without it. Its right padding is 0 beside comments and 10 px otherwise.
        	if (extended_view==true) {
        		if (showDates) {
        			postView.txt_custom1.setGravity(Gravity.RIGHT);
        		} else {
        			postView.txt_custom1.setGravity(Gravity.LEFT);
        		}
        		
        		if (showComments) {
        			postView.txt_custom1.setPadding(postView.txt_custom1.getPaddingLeft(), postView.txt_custom1.getPaddingTop(), 0, postView.txt_custom1.getPaddingBottom());
        		} else {
        			postView.txt_custom1.setPadding(postView.txt_custom1.getPaddingLeft(), postView.txt_custom1.getPaddingTop(), 10, postView.txt_custom1.getPaddingBottom());
        		}
        		
        	} else {
           		// In the compact layout without comments, the field is pinned to the parent bottom
           		// with a 22 px margin. With comments, the rule is cleared with 0 and the margin is
           		// reset. Both branches set the values because recycled rows keep their earlier
           		// layout params.
           		if (showComments == false) {
    				RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)postView.txt_custom1.getLayoutParams();
    				param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
    				param.bottomMargin = 22;		
    				postView.txt_custom1.setLayoutParams(param);
        		} else {
    				RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)postView.txt_custom1.getLayoutParams();
    				param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
    				param.bottomMargin = 0;		
    				postView.txt_custom1.setLayoutParams(param);
        		}
        	}
        	
        } else {
           	postView.txt_custom1.setVisibility(View.GONE);
        }
        
        // Uses the holder's flag, which matches the inflated layout, so txt_excerpt is non-null
        // inside this block.
        if(postView.extended){
        	if(MySharedPreferences.willShowExcerpts(activity) && post.getExcerpt().length()>0){
        		postView.txt_excerpt.setVisibility(View.VISIBLE);
        		postView.txt_excerpt.setText(post.getExcerpt());
        	}else{
        		postView.txt_excerpt.setVisibility(View.GONE);
        	}
        }
        return rowView;
    }
    
    
    /**
     * Holder stored as the row's tag so getView finds the child views without new lookups;
     * extended records which layout it was built from.
     */
    protected static class PostView {
    	
        protected TextView txt_title;
        protected ImageView img_article;
        protected TextView txt_date;
        protected TextView txt_excerpt;
        protected TextView txt_comments; 
        protected LinearLayout layout;
        protected TextView txt_custom1;
        protected boolean extended;
    }    

}
