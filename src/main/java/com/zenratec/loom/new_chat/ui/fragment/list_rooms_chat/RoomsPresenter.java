/*
 * Drives the rooms list: each load asks RoomsApi for a page in the background, handles the reply
 * on the Android main thread, saves every room through DbStore in a second stream, then has the
 * fragment replace or extend its list. One shared subscription holds the current request, so
 * starting a load unsubscribes the one before it. nextUrl and lastUrl carry paging state between
 * calls.
 */
package com.zenratec.loom.new_chat.ui.fragment.list_rooms_chat;

import android.content.Context;

import com.zenratec.loom.base.BasePresenter;
import com.zenratec.loom.db.entity.room.Room;
import com.zenratec.loom.db.query.DbStore;
import com.zenratec.loom.util.entity.RoomCollection;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.List;

public class RoomsPresenter extends BasePresenter {

    private final Context context;
    private final RoomsChatFragment fragment;
    private final RoomsApi api;
    /**
     * Next-page link from the last handled collection; null means there is nothing to page to.
     */
    private String nextUrl;
    /**
     * Link last requested by loadNextPage, used to drop repeat requests for the same page.
     */
    private String lastUrl;
    private Subscription subscription;

    public RoomsPresenter(Context context, RoomsChatFragment fragment, RoomsApi api) {
        this.context = context;
        this.fragment = fragment;
        this.api = api;
    }

    void refresh() {
        nextUrl = null;
        lastUrl = null;
        // Cancels an in-flight load so its reply can't overwrite the new first page.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        // subscribeOn moves the request onto the io scheduler wherever it is placed in the chain,
        // while observeOn delivers the callbacks on the main thread.
        subscription = api.firstPage()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<RoomCollection>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable error) {
                        fragment.showLoadError();
                    }

                    @Override
                    public void onNext(RoomCollection collection) {
                        handleCollection(collection, true);
                    }
                });
        addSubscription(subscription);
    }

    /**
     * Leaves nextUrl and lastUrl as they were and ignores the reply's next link; results go
     * through cacheSearchRooms rather than handleCollection.
     */
    void loadWithPageSize(String pageSize) {
        if (subscription != null) {
            subscription.unsubscribe();
        }
        subscription = api.fetchWithPageSize(pageSize)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<RoomCollection>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable error) {
                        fragment.showLoadError();
                    }

                    @Override
                    public void onNext(RoomCollection collection) {
                        // A null collection or result list is dropped, leaving the fragment as it
                        // was.
                        if (collection != null && collection.getResults() != null) {
                            cacheSearchRooms(collection.getResults());
                        }
                    }
                });
        addSubscription(subscription);
    }

    /**
     * Search results replace the list, and their next link becomes the one followed by
     * loadNextPage; until they arrive no next link is followed, so the old listing's is not.
     */
    void searchRooms(String keyword) {
        // lastUrl is kept, so if the search's next link equals the page last requested,
        // loadNextPage skips it.
        nextUrl = null;
        if (subscription != null) {
            subscription.unsubscribe();
        }
        subscription = api.search(keyword)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<RoomCollection>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable error) {
                        fragment.showLoadError();
                    }

                    @Override
                    public void onNext(RoomCollection collection) {
                        handleCollection(collection, true);
                    }
                });
        addSubscription(subscription);
    }

    void loadNextPage() {
        // Example: with nextUrl at a page-2 link, the first call stores it in lastUrl and fetches;
        // a second call before the reply arrives finds them equal and returns.
        if (nextUrl == null || nextUrl.equals(lastUrl)) {
            return;
        }
        lastUrl = nextUrl;
        if (subscription != null) {
            subscription.unsubscribe();
        }
        subscription = api.fetchUrl(nextUrl)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(new Observer<RoomCollection>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable error) {
                        fragment.showLoadError();
                    }

                    @Override
                    public void onNext(RoomCollection collection) {
                        // A page without results leaves nextUrl unchanged and still equal to
                        // lastUrl, so later loadNextPage calls return early.
                        if (collection != null && collection.getResults() != null) {
                            handleCollection(collection, false);
                        }
                    }
                });
        addSubscription(subscription);
    }

    private void handleCollection(RoomCollection collection, boolean replace) {
        if (collection == null) {
            return;
        }
        nextUrl = collection.getNext();
        // The loading indicator shows only while the reply carries a next link.
        fragment.setLoadingIndicator(nextUrl != null);
        // Missing results switch to the empty state only for replacing loads; an appended page
        // without results changes nothing.
        if (collection.getResults() != null) {
            persistRooms(collection.getResults(), replace);
        } else if (replace) {
            fragment.showEmptyState();
        }
    }

    private void persistRooms(List<Room> rooms, boolean replace) {
        // This save-and-deliver stream is not kept in subscription, so a later load does not
        // cancel it; if any save fails, the error lambda runs and no rooms are delivered.
        Observable
                .from(rooms)
                .map(CacheRoomFunc.of(this))
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(DeliverRoomsAction.of(this, replace), throwable -> fragment.showLoadError());
    }

    /**
     * Returns its argument unchanged, so the map step keeps the room after the DbStore save.
     */
    Room cacheRoom(Room room) {
        DbStore.saveRoom(context, room);
        return room;
    }

    void deliverRooms(boolean replace, List<Room> cached) {
        if (replace) {
            fragment.showRooms(cached);
        } else {
            fragment.appendRooms(cached);
        }
    }

    private void cacheSearchRooms(List<Room> rooms) {
        Observable
                .from(rooms)
                .map(CacheSearchRoomFunc.of(this))
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(ShowRoomsAction.of(this), throwable -> fragment.showLoadError());
    }

    Room cacheSearchRoom(Room room) {
        DbStore.saveRoom(context, room);
        return room;
    }

    /**
     * Unlike deliverRooms, this also calls notifyRoomsChanged after the list is shown.
     */
    void showRooms(List<Room> rooms) {
        fragment.showRooms(rooms);
        fragment.notifyRoomsChanged();
    }

}
