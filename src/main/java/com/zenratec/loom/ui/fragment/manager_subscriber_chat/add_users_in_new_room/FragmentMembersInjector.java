/*
 * Fills the injectable fields of AddUsersInNewRoomFragment from three providers: the user list,
 * the friends list adapter and the request holder. It is built once through create with all three
 * providers, and injectMembers is then called with the fragment. Each call asks every provider for
 * a value anew, so whether instances are shared is up to the providers.
 */
package com.zenratec.loom.ui.fragment.manager_subscriber_chat.add_users_in_new_room;

import com.zenratec.loom.db.entity.user.User;
import com.zenratec.loom.ui.friends.FriendsListAdapter;

import dagger.MembersInjector;

import java.util.ArrayList;

import javax.inject.Provider;

public final class FragmentMembersInjector implements MembersInjector<AddUsersInNewRoomFragment> {
  private final Provider<ArrayList<User>> userListProvider;

  private final Provider<FriendsListAdapter> adapterProvider;

  private final Provider<UsersRequestHolder> requestProvider;

  public FragmentMembersInjector(Provider<ArrayList<User>> userListProvider,
      Provider<FriendsListAdapter> adapterProvider,
      Provider<UsersRequestHolder> requestProvider) {
    // These asserts run only when the JVM has assertions enabled; otherwise a null provider passes
    // here and fails later inside injectMembers.
    assert userListProvider != null;
    this.userListProvider = userListProvider;
    assert adapterProvider != null;
    this.adapterProvider = adapterProvider;
    assert requestProvider != null;
    this.requestProvider = requestProvider;
  }

  public static MembersInjector<AddUsersInNewRoomFragment> create(
      Provider<ArrayList<User>> userListProvider,
      Provider<FriendsListAdapter> adapterProvider,
      Provider<UsersRequestHolder> requestProvider) {
    return new FragmentMembersInjector(userListProvider, adapterProvider, requestProvider);
  }

  @Override
  public void injectMembers(AddUsersInNewRoomFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.users = userListProvider.get();
    instance.adapter = adapterProvider.get();
    instance.participantAdapter = requestProvider.get();
  }
}
