/*
 * Tests of MyOrderActivity's pending and closed tabs and of StatisticsActivity, each after signIn.
 * The helpers find a tab's list by fragment index and a tab label by its position in the
 * indicator. The footer is the adapter's last item. The list adapters count rows besides orders:
 * the first order sits at position 1, and an empty closed list still has 2 items. Network timing
 * is controlled with holdRequests and drainRequests to cover replies that arrive after a screen is
 * gone.
 */
package cn.lansabex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.lansabex.activity.EndGalleryActivity;
import cn.lansabex.activity.EndOrderDetailActivity;
import cn.lansabex.activity.MyOrderActivity;
import cn.lansabex.activity.OrderDetailActivity;
import cn.lansabex.activity.StatisticsActivity;
import cn.lansabex.mode.OrderInfo;
import cn.lansabex.yrkj.R;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stub.StubServer;

/** My orders (pending and closed) and the statistics. */
public class MyOrderTest extends AppTest {

	/**
	 * The fragment index equals the tab index; the list is xListView1 inside that fragment's view.
	 */
	private static ListView list(android.support.v4.app.FragmentActivity activity, int tab) {
		Fragment fragment = activity.getSupportFragmentManager().getFragments().get(tab);
		return (ListView) fragment.getView().findViewById(R.id.xListView1);
	}

	private static View tab(View indicator, int index) {
		// The indicator's first child holds the tab views in display order.
		return ((ViewGroup) ((ViewGroup) indicator).getChildAt(0)).getChildAt(index);
	}

	/** The footer row of a paged list. */
	private static TextView footer(ListView list) {
		// Builds the last row afresh, so its text reflects the list's current paging state.
		return (TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void pendingOrdersListAndStartService() throws Exception {
		signIn("driver01", "abc123");
		MyOrderActivity orders = launch(MyOrderActivity.class, null);
		View indicator = orders.findViewById(R.id.tabpage);
		assertEquals("待服务", ((TextView) tab(indicator, 0)).getText().toString());
		assertEquals("已结束", ((TextView) tab(indicator, 1)).getText().toString());
		final ListView pending = list(orders, 0);
		waitFor(() -> pending.getAdapter().getCount() == 7);
		// Position 1 holds the first order; the row built here is reused for both the item click
		// and its start button.
		View first = pending.getAdapter().getView(1, null, pending);
		assertEquals("订单号:O2001", text(first, R.id.tv_order_num));

		pending.performItemClick(first, 1, 1);
		Intent detail = shadowOf(orders).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("O2001", ((OrderInfo) detail.getParcelableExtra("ORDERINFO")).getOrderNo());

		// The start button sends the request and opens the next screen with the order. The test
		// expects status "4" both in that order and on the stub.
		first.findViewById(R.id.bt_start).performClick();
		Intent started = nextStarted(orders);
		OrderInfo order = started.getParcelableExtra("ORDERINFO");
		assertEquals("4", order.getStatus());
		assertEquals("4", StubServer.order("O2001").getString("status"));
	}

	@Test
	public void closedOrdersPageToTheEndAndOpenTheirDetail() throws Exception {
		signIn("driver01", "abc123");
		MyOrderActivity orders = launch(MyOrderActivity.class, null);
		tab(orders.findViewById(R.id.tabpage), 1).performClick();
		final ListView closed = list(orders, 1);
		// The first page brings the closed list to 12 items. Tapping the footer loads more, up to
		// 15; after that the footer reports everything loaded, and tapping it again changes
		// nothing.
		waitFor(() -> closed.getAdapter().getCount() == 12);
		assertEquals("点击加载更多", footer(closed).getText().toString());
		footer(closed).performClick();
		waitFor(() -> closed.getAdapter().getCount() == 15);
		assertEquals("已加载全部", footer(closed).getText().toString());
		footer(closed).performClick();
		assertEquals("已加载全部", footer(closed).getText().toString());

		// O6001 is the evaluated order: newest of the closed ones after the ten finished in November
		int position = 11;
		View row = closed.getAdapter().getView(position, null, closed);
		assertEquals("订单号:O6001", text(row, R.id.tv_order_num));
		closed.performItemClick(row, position, position);
		Intent intent = shadowOf(orders).getNextStartedActivity();
		assertEquals(EndOrderDetailActivity.class.getName(), intent.getComponent().getClassName());
		// Launched with the intent the list produced, so the detail gets the same order extras.
		final EndOrderDetailActivity detail = launch(EndOrderDetailActivity.class, intent);
		final View content = detail.getSupportFragmentManager().findFragmentById(R.id.layout_content).getView();
		// The evaluation section becomes visible only once its data has loaded; the rating, text
		// and one photo are checked after that.
		waitFor(() -> content.findViewById(R.id.evaluation_layout).getVisibility() == View.VISIBLE);
		assertEquals(5f, ((RatingBar) content.findViewById(R.id.ratingBar1)).getRating(), 0);
		assertEquals("师傅来得很快，服务很好", text(content, R.id.tv_evaluation));
		AdapterView<?> grid = (AdapterView<?>) content.findViewById(R.id.gridView1);
		assertEquals(1, grid.getAdapter().getCount());
		// A null view is enough to open the gallery from the photo grid.
		grid.performItemClick(null, 0, 0);
		assertEquals(EndGalleryActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aRecreatedOrderListStillLoadsTheClosedTab() throws Exception {
		signIn("driver01", "abc123");
		// Built without an intent. recreate destroys and rebuilds the activity, and the closed tab
		// must still load in the rebuilt instance.
		ActivityController<MyOrderActivity> screen = Robolectric.buildActivity(MyOrderActivity.class).setup();
		screen.recreate();
		MyOrderActivity orders = screen.get();
		tab(orders.findViewById(R.id.tabpage), 1).performClick();
		final ListView closed = list(orders, 1);
		waitFor(() -> closed.getAdapter().getCount() == 12);
	}

	@Test
	public void listsPulledBeforeTheirTabIsShownLoad() throws Exception {
		signIn("driver01", "abc123");
		MyOrderActivity orders = launch(MyOrderActivity.class, null);
		final ListView closed = list(orders, 1);
		// Pulling the closed list before its tab is selected must still fill it; the reviews page
		// of the statistics screen is checked the same way.
		pullDown(closed);
		waitFor(() -> closed.getAdapter().getCount() == 12);
		StatisticsActivity statistics = launch(StatisticsActivity.class, null);
		final View reviews = statistics.getSupportFragmentManager().getFragments().get(1).getView();
		pullDown(reviews.findViewById(R.id.refresh_view));
		waitFor(() -> "1".equals(text(reviews, R.id.tv_good)));
	}

	@Test
	public void leavingTheStatisticsBeforeAFailedReplyIsNoCrash() throws Exception {
		signIn("driver01", "abc123");
		// The request is made to fail, queued behind a held marker, and released only after the
		// statistics screen is destroyed. It passes if the failed reply arrives without an
		// exception.
		StubServer.stop();
		CountDownLatch held = holdRequests();
		Robolectric.buildActivity(StatisticsActivity.class).setup().pause().stop().destroy();
		held.countDown();
		drainRequests();
	}

	@Test
	public void anEmptyClosedListSaysSo() throws Exception {
		// driver02's closed tab shows the empty message, with 2 items and no orders.
		signIn("driver02", "abc123");
		MyOrderActivity orders = launch(MyOrderActivity.class, null);
		tab(orders.findViewById(R.id.tabpage), 1).performClick();
		final ListView closed = list(orders, 1);
		waitFor(() -> "暂无订单".equals(footer(closed).getText().toString()));
		assertEquals(2, closed.getAdapter().getCount());
	}

	@Test
	public void statisticsCountTheOrdersAndReviewsAndReloadOnPull() throws Exception {
		signIn("driver01", "abc123");
		StatisticsActivity statistics = launch(StatisticsActivity.class, null);
		final View orders = statistics.getSupportFragmentManager().getFragments().get(0).getView();
		// Per the stub data, the totals are 12 all-time, 2 today, 5 this week and 7 this month.
		waitFor(() -> "12".equals(text(orders, R.id.tv_all_data)));
		assertEquals("2", text(orders, R.id.tv_today_data));
		assertEquals("5", text(orders, R.id.tv_week_data));
		assertEquals("7", text(orders, R.id.tv_month_data));

		tab(statistics.findViewById(R.id.tabpage), 1).performClick();
		final View reviews = statistics.getSupportFragmentManager().getFragments().get(1).getView();
		waitFor(() -> "1".equals(text(reviews, R.id.tv_good)));
		assertEquals("1", text(reviews, R.id.tv_bad));
		assertEquals("10", text(reviews, R.id.tv_not));

		// Finishing O4001 now adds one to today and to the total, so after the pull they read 3
		// and 13.
		StubServer.order("O4001").put("status", "5").put("finishTime", System.currentTimeMillis());
		pullDown(orders.findViewById(R.id.refresh_view));
		waitFor(() -> "3".equals(text(orders, R.id.tv_today_data)));
		assertEquals("13", text(orders, R.id.tv_all_data));
	}
}
