package com.zenratec.loom.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenratec.loom.R;
import com.zenratec.loom.io.service.LoomService;
import com.zenratec.loom.ui.adapter.PinnedMessageAdapter;
import com.zenratec.loom.util.analytics.ErrorNotifier;
import com.zenratec.loom.util.entity.ListPinnedMessage;
import com.zenratec.loom.util.entity.PinnedMessage;

import java.util.ArrayList;

/**
 * A room's pinned messages. The settings screen that opens it passes the room's title
 * ("TITLE_BAR"), its id ("ID_ROOM"), the first page ("LIST_PINNED_MESSAGE") and, when there are
 * more, the next page's URL ("NEXT_URL"); further pages load as the list reaches its end.
 * PinnedMessageAdapter offers copy and unpin on each message.
 */
public class PinnedActivity extends AppCompatActivity implements View.OnClickListener, Handler.Callback {

    private RecyclerView pinnedList;
    private TextView emptyView;
    private PinnedMessageAdapter adapter;
    private final ArrayList<PinnedMessage> pinnedMessages = new ArrayList<>();
    /**
     * The next page's URL; null once every page is loaded.
     */
    private String nextUrl;
    private boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pinned);

        TextView titleView = (TextView) findViewById(R.id.tv_toolbar_title);
        ImageView backView = (ImageView) findViewById(R.id.iv_back);
        pinnedList = (RecyclerView) findViewById(R.id.rv_pinned);
        emptyView = (TextView) findViewById(R.id.tv_empty_field);
        titleView.setOnClickListener(this);
        backView.setOnClickListener(this);

        // The callers put the room id as an int or as a long, so it is read either way.
        String roomId = "";
        if (getIntent().getExtras() != null && getIntent().getExtras().get("ID_ROOM") != null) {
            roomId = String.valueOf(getIntent().getExtras().get("ID_ROOM"));
        }
        CharSequence title = getIntent().getCharSequenceExtra("TITLE_BAR");
        if (title != null) {
            titleView.setText(title);
        }
        nextUrl = getIntent().getStringExtra("NEXT_URL");
        ArrayList<PinnedMessage> messages = getIntent().getParcelableArrayListExtra("LIST_PINNED_MESSAGE");
        if (messages != null) {
            pinnedMessages.addAll(messages);
        }

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        pinnedList.setLayoutManager(layoutManager);
        adapter = new PinnedMessageAdapter(this, pinnedMessages, roomId);
        pinnedList.setAdapter(adapter);
        // An unpin drops the row in the adapter; the empty text follows the list.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                updateEmptyView();
            }
        });
        pinnedList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
                    loadNextPage();
                }
            }
        });
        updateEmptyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
            case R.id.tv_toolbar_title:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * The settings screen reloads the room whatever comes back.
     */
    @Override
    public void finish() {
        setResult(RESULT_OK);
        super.finish();
    }

    /**
     * Delete, chosen for a message that failed to send, drops it from the list.
     */
    public void onTabChanged(int position) {
        if (position >= 0 && position < pinnedMessages.size()) {
            pinnedMessages.remove(position);
            adapter.notifyDataSetChanged();
            updateEmptyView();
        }
    }

    private void loadNextPage() {
        if (nextUrl != null && !loading) {
            loading = true;
            LoomService.startSimpleSync(this, this, nextUrl, 43);
        }
    }

    private void updateEmptyView() {
        emptyView.setVisibility(pinnedMessages.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Code 146 carries the next page and the URL of the one after it.
     */
    @Override
    public boolean handleMessage(Message msg) {
        loading = false;
        switch (msg.what) {
            case 146:
                Bundle bundle = msg.getData();
                ListPinnedMessage page = bundle != null ? (ListPinnedMessage) bundle.getParcelable("LIST_PINNED_MESSAGE") : null;
                if (page != null) {
                    nextUrl = page.getNext();
                    if (page.getResults() != null) {
                        pinnedMessages.addAll(page.getResults());
                        adapter.notifyDataSetChanged();
                        updateEmptyView();
                    }
                }
                break;
            case 204:
                ErrorNotifier.getInstance().showAuthError(this);
                break;
            default:
                ErrorNotifier.getInstance().showError(this, 5);
                break;
        }
        return false;
    }
}
