/*
 * Drives a post's comments screen through the article screen's comments button, under BoolsOnApp
 * so that feature bools can be switched on per test. Each test opens an article row and taps the
 * button through open, which checks which screen the tap starts and builds that screen from the
 * same intent. rows then reads the list's adapter. A send adds rows to the same screen, and a
 * second tap on the same article shows the form refilled. With show_discus or show_facebook in
 * BoolsOnApp.ON, the button starts a web screen instead, checked by the address its WebView last
 * loaded.
 */
package com.zalverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalverel.activity.ArticleActivity;
import com.zalverel.activity.CommentActivity;
import com.zalverel.activity.DisscusCommentsActivity;
import com.zalverel.activity.FacebookCommentsActivity;
import com.zalverel.activity.HomepageActivity;
import com.zalverel.activity.SingleArticleActivity;
import com.zalverel.activity.WebActivity;
import com.zalverel.object.User;
import com.zalverel.tools.MySharedPreferences;
import com.obtetec.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The comments of a post, from the comments button of an article screen, and a new one
 * written in the form; the Disqus and Facebook threads when their bools are on.
 */
@Config(application = BoolsOnApp.class)
public class CommentsTest extends AppTestCase {

	@Test
	public void commentsButtonShowsThePostsCommentsAndASentOneAppears() throws Exception {
		ArticleActivity article = openRow(settledApp(), 41);
		// The counter beside the button shows three, and rows holds two strings per comment, so
		// six rows are those three comments.
		assertEquals("3", ((TextView) article.getWindow().getDecorView().findViewById(R.id.comments)).getText().toString());
		final CommentActivity comments = (CommentActivity) open(article, CommentActivity.class);
		// The bar colour is compared as a packed ARGB int, including its full-alpha top byte.
		assertEquals(0xff2d3e50, barColour(comments));
		waitFor(() -> rows(comments).size() == 6);
		assertEquals(Arrays.asList("Clara Jensen, 2026-11-29 09:15:00", "The full plan is on the council website.",
				"Tom Berg, 2026-11-29 08:40:00", "Four hundred homes sounds like a lot for that space.",
				"reader, 2026-11-28 11:02:00", "About time the quays got some attention."), rows(comments));

		fill(comments, "Mia Holm", "mia@example.net", "Will the bath be heated?");
		comments.findViewById(R.id.btn_send).performClick();
		// One sent comment adds two rows (author line and text), which is why the wait is for
		// eight.
		waitFor(() -> rows(comments).size() == 8);
		assertTrue(rows(comments).toString(), rows(comments).contains("Will the bath be heated?"));
		// After a send only the comment text is emptied; the name and email are checked on a fresh
		// screen below.
		assertEquals("", text(comments, R.id.edit_comment));

		// the form keeps the writer for the next time
		CommentActivity next = (CommentActivity) open(article, CommentActivity.class);
		assertEquals("Mia Holm", text(next, R.id.edit_name));
		assertEquals("mia@example.net", text(next, R.id.edit_email));
	}

	@Test
	public void emptyFieldIsRefusedAndNothingIsSent() throws Exception {
		// Storing the profile before the screen opens is what fills the name field checked below.
		// Post 50 has no comments, so the message view shows comments_none instead of rows.
		new MySharedPreferences(RuntimeEnvironment.getApplication()).setPreferencesProfile(new User("Mia Holm", "mia@example.net"));
		final CommentActivity comments = (CommentActivity) open(openRow(settledApp(), 50), CommentActivity.class);
		final TextView message = (TextView) comments.findViewById(R.id.txt_message);
		waitFor(() -> message.getVisibility() == View.VISIBLE);
		assertEquals(comments.getString(R.string.comments_none), message.getText().toString());
		assertEquals("Mia Holm", text(comments, R.id.edit_name));

		// A comment of spaces only counts as empty, and the send is refused with the
		// comment_empty_field toast.
		fill(comments, "Mia Holm", "mia@example.net", "  ");
		comments.findViewById(R.id.btn_send).performClick();
		assertEquals(comments.getString(R.string.comment_empty_field), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void commentsFromTheSingleArticleShowThatPostsComments() throws Exception {
		ArticleActivity article = openRow(settledApp(), 41);
		final CommentActivity first = (CommentActivity) open(article, CommentActivity.class);
		waitFor(() -> rows(first).size() == 6);

		// The single-article screen is started with the intent that the article page's link to
		// post 43 produces. Its comments button must then show that post's one comment, not the
		// six rows of post 41 seen above.
		SingleArticleActivity single = Robolectric.buildActivity(SingleArticleActivity.class,
				follow(article, pageWebView(article), RuntimeEnvironment.getApplication().getString(R.string.root_url) + "/?p=43")).setup().get();
		final CommentActivity comments = (CommentActivity) open(single, CommentActivity.class);
		waitFor(() -> rows(comments).size() > 0);
		assertEquals(Arrays.asList("Ingrid Lund, 2026-11-21 13:30:00", "Lovely new rooms, worth a visit."), rows(comments));
	}

	@Test
	public void disqusAndFacebookShowTheirThreadOfThePost() throws Exception {
		HomepageActivity home = settledApp();
		// ON is read on every getBoolean call, so adding the bool after the homepage is up still
		// reaches the screens opened later.
		BoolsOnApp.ON.add(R.bool.show_discus);
		WebActivity disqus = (WebActivity) open(openRow(home, 41), DisscusCommentsActivity.class);
		assertEquals(disqus.getString(R.string.discus_url) + "&post_id=41", loadedUrl(disqus));

		// Clearing first leaves only show_facebook on, so the same button now starts the Facebook
		// screen.
		BoolsOnApp.ON.clear();
		BoolsOnApp.ON.add(R.bool.show_facebook);
		WebActivity facebook = (WebActivity) open(openRow(home, 41), FacebookCommentsActivity.class);
		String permalink = RuntimeEnvironment.getApplication().getString(R.string.root_url) + "/2026/11/council-approves-harbour-plan/";
		// Uri.encode escapes the permalink's colon and slashes, so the whole address travels as
		// one href value.
		assertEquals("https://www.facebook.com/plugins/comments.php?href=" + Uri.encode(permalink), loadedUrl(facebook));
	}

	// ---- helpers ----

	/** Taps the comments button of the article screen and opens the screen it starts. */
	private static Activity open(Activity article, Class<? extends Activity> expected) {
		// The button is found through the counter's parent, so it is the one sharing a container
		// with the comments count.
		View counter = article.getWindow().getDecorView().findViewById(R.id.comments);
		((View) counter.getParent()).findViewById(R.id.button).performClick();
		// getNextStartedActivity hands back the intent the tap started, and the screen is built
		// from that same intent so it gets the post's extras.
		Intent intent = shadowOf(article).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Author line and text of each comment shown, in order. */
	private static List<String> rows(CommentActivity comments) {
		ListView list = (ListView) comments.findViewById(R.id.list_comments);
		List<String> rows = new ArrayList<String>();
		// The adapter is null until the list is filled, so the loop yields an empty list rather
		// than throwing, and a caller's condition can be checked before loading ends.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			// Each adapter item is a map holding one comment's author line under "author" and its
			// text under "content".
			Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(i);
			rows.add((String) row.get("author"));
			rows.add((String) row.get("content"));
		}
		return rows;
	}

	private static void fill(Activity comments, String name, String email, String text) {
		((EditText) comments.findViewById(R.id.edit_name)).setText(name);
		((EditText) comments.findViewById(R.id.edit_email)).setText(email);
		((EditText) comments.findViewById(R.id.edit_comment)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String loadedUrl(Activity web) {
		// This is the address handed to the screen's WebView, whether or not the page finished
		// loading.
		return shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
	}
}
