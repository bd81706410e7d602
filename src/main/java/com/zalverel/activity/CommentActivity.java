/*
 * Shows one post's comments and lets the reader add one. onCreate takes the post from the static
 * field of whichever article screen started it, fills name and email from the stored profile, and
 * starts a LoadComments task with no new comment. A tap on send checks the three fields, saves the
 * author as the profile, and starts a LoadComments task carrying the comment; that task posts it
 * first and then reloads the whole list. Both tasks read the post field, so it must be set before
 * either runs.
 */
package com.zalverel.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zalverel.object.Comment;
import com.zalverel.object.Post;
import com.zalverel.object.User;
import com.zalverel.tools.MySharedPreferences;
import com.zalverel.tools.Utils;
import com.zalverel.tools.WordpressRequests;
import com.obtetec.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The comments of the post that ArticleActivity or SingleArticleActivity set in its mStaticPost
 * just before starting this screen, and a form to write a new one.
 */
public class CommentActivity extends BaseActivity {

	private Post post;
	private ListView listView;
	private TextView txt_message;
	private EditText edit_name, edit_email, edit_comment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(R.string.comments_title);
		Utils.ActionBarUtils.setupActionBar(this);

		// Each screen sets its own field before starting this one; taking and clearing both
		// means the one set for this start is the one left.
		post = ArticleActivity.mStaticPost != null ? ArticleActivity.mStaticPost : SingleArticleActivity.mStaticPost;
		ArticleActivity.mStaticPost = null;
		SingleArticleActivity.mStaticPost = null;

		listView = (ListView) findViewById(R.id.list_comments);
		txt_message = (TextView) findViewById(R.id.txt_message);
		edit_name = (EditText) findViewById(R.id.edit_name);
		edit_email = (EditText) findViewById(R.id.edit_email);
		edit_comment = (EditText) findViewById(R.id.edit_comment);

		// The stored profile fills the author fields, so a reader who has commented before need
		// not type them again; sendComment writes it back.
		User user = new MySharedPreferences(this).getUserPreferences();
		edit_name.setText(user.getName());
		edit_email.setText(user.getEmail());
		findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendComment();
			}
		});
		new LoadComments(null).execute();
	}

	private void sendComment() {
		String name = edit_name.getText().toString().trim();
		String email = edit_email.getText().toString().trim();
		String content = edit_comment.getText().toString().trim();
		// A field that is blank after trimming stops the send, e.g. a comment of only spaces; the
		// typed text stays in the boxes.
		if (name.length() == 0 || email.length() == 0 || content.length() == 0) {
			Toast.makeText(this, R.string.comment_empty_field, Toast.LENGTH_LONG).show();
			return;
		}
		User author = new User(name, email);
		// The profile is saved before the task runs, so the next visit fills these values whatever
		// the send's outcome.
		new MySharedPreferences(this).setPreferencesProfile(author);
		// Only the comment box is emptied, before the task starts; name and email stay for the
		// next comment.
		edit_comment.setText("");
		new LoadComments(new Comment(post, author, content)).execute();
	}

	/**
	 * Sends the given comment first, if any, then reads the post's comments again.
	 */
	private class LoadComments extends AsyncTask<Void, Void, List<Map<String, String>>> {
		private Comment newComment;

		LoadComments(Comment newComment) {
			this.newComment = newComment;
		}

		@Override
		protected List<Map<String, String>> doInBackground(Void... params) {
			// The comment is sent before the reload in the same background run, so the list read
			// afterwards can already hold it.
			if (newComment != null) {
				WordpressRequests.addComment(getApplicationContext(), newComment);
			}
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			try {
				// The answer must be a JSON object with a "comments" array; each element becomes
				// one row keyed "author" (as "name, date") and "content", the keys SimpleAdapter
				// maps to text1 and text2.
				JSONArray comments = new JSONObject(WordpressRequests.getCommentsByPost(getApplicationContext(), post.getId()))
						.getJSONArray("comments");
				for (int i = 0; i < comments.length(); i++) {
					Comment comment = new Comment(comments.getJSONObject(i));
					Map<String, String> row = new HashMap<String, String>();
					row.put("author", comment.getAuthor().getName() + ", " + comment.getDate());
					row.put("content", comment.getContent());
					rows.add(row);
				}
			} catch (Exception e) {
				// Any exception while reading or parsing gives null instead of a partial list,
				// which onPostExecute shows as the connection error rather than as no comments.
				return null;
			}
			return rows;
		}

		@Override
		protected void onPostExecute(List<Map<String, String>> rows) {
			// Null and empty are told apart, so a failed load shows error_internet and a post
			// without comments shows comments_none.
			if (rows == null || rows.isEmpty()) {
				txt_message.setText(rows == null ? R.string.error_internet : R.string.comments_none);
				txt_message.setVisibility(View.VISIBLE);
			} else {
				txt_message.setVisibility(View.GONE);
			}
			// The adapter is replaced even with no rows, using an empty list in place of null, so
			// rows from an earlier load are cleared.
			listView.setAdapter(new SimpleAdapter(CommentActivity.this, rows == null ? new ArrayList<Map<String, String>>() : rows,
					android.R.layout.simple_list_item_2, new String[] { "author", "content" },
					new int[] { android.R.id.text1, android.R.id.text2 }));
		}
	}
}
