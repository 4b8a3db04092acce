/*
 * Declares how each piece of the room-list screen is built: layout manager, divider, room list,
 * adapter, Retrofit-backed interface, request object, presenter and query handler. Some builders
 * take the output of others, forming two chains: Retrofit to interface to RoomsApi to
 * RoomsPresenter, and room list to adapter. The fragment given at construction goes into the
 * adapter, the presenter and the query handler.
 */
package com.zenratec.loom.new_chat.ui.fragment.list_rooms_chat.inject;

import android.content.Context;

import com.zenratec.loom.db.entity.room.Room;
import com.zenratec.loom.db.query.DbQueryHandler;
import com.zenratec.loom.new_chat.ui.fragment.list_rooms_chat.RoomsApi;
import com.zenratec.loom.new_chat.ui.fragment.list_rooms_chat.RoomsChatAdapter;
import com.zenratec.loom.new_chat.ui.fragment.list_rooms_chat.RoomsChatFragment;
import com.zenratec.loom.new_chat.ui.fragment.list_rooms_chat.RoomsChatInterface;
import com.zenratec.loom.new_chat.ui.fragment.list_rooms_chat.RoomsPresenter;
import com.zenratec.loom.ui.view.ChartLayoutManager;
import com.zenratec.loom.util.decoration.DividerItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import dagger.Module;
import dagger.Provides;
import retrofit2.Retrofit;

@Module
public class RoomsChatModule {

    /**
     * Kept for the module's lifetime and shared by the three objects built with it.
     */
    private final RoomsChatFragment fragment;

    public RoomsChatModule(RoomsChatFragment fragment) {
        this.fragment = fragment;
    }

    @Provides
    ChartLayoutManager provideChartLayoutManager(Context context) {
        return new ChartLayoutManager(context);
    }

    @Provides
    List<Room> provideRoomList() {
        // The wrapper locks on itself for single list operations, but iterating the list still
        // needs manual synchronization on the list.
        return Collections.synchronizedList(new ArrayList<Room>());
    }

    @Provides
    RoomsChatAdapter provideRoomsChatPresenter(Context context, List<Room> roomList) {
        return new RoomsChatAdapter(context,roomList,fragment);
    }

    @Provides
    DividerItemDecoration provideFileCache(Context context) {
        return new DividerItemDecoration(context);
    }

    @Provides
    RoomsChatInterface provideRoomsChatInterface(Retrofit retrofit){
        // Retrofit builds the implementation from the interface's declarations. The Retrofit
        // instance must be supplied from elsewhere in the graph.
        return retrofit.create(RoomsChatInterface.class);
    }

    @Provides
    RoomsApi provideRoomsChatRequest(RoomsChatInterface roomsChatInterface, HashMap<String,String> params){
        return new RoomsApi(roomsChatInterface,params);
    }

    @Provides
    RoomsPresenter provideRoomsChatLoader(Context context, RoomsApi roomsChatRequest){
        return new RoomsPresenter(context,fragment,roomsChatRequest);
    }

    @Provides
    DbQueryHandler provideLocalStore(Context context){
        // The handler receives the context's ContentResolver rather than the context itself, plus
        // the fragment.
        return new DbQueryHandler(context.getContentResolver(),fragment);
    }

}
