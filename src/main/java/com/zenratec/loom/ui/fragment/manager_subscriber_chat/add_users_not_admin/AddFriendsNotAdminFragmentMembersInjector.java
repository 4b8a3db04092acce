/*
 * Dagger members injector for the fragment. Each injectMembers call fills the fragment's
 * addedUsers and friends fields with fresh get() results from the two providers given at
 * construction.
 */
package com.zenratec.loom.ui.fragment.manager_subscriber_chat.add_users_not_admin;

import com.zenratec.loom.db.entity.user.User;

import java.util.ArrayList;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class AddFriendsNotAdminFragmentMembersInjector implements MembersInjector<AddFriendsNotAdminFragment> {
	 private final Provider<ArrayList<User>> addedUsersProvider;
	 private final Provider<ArrayList<User>> friendsProvider;

	 public AddFriendsNotAdminFragmentMembersInjector(Provider<ArrayList<User>> addedUsersProvider, Provider<ArrayList<User>> friendsProvider) {
	   // These asserts check the providers only when Java assertions are enabled. Otherwise null
	   // providers are stored and fail with a NullPointerException at injection.
	   assert addedUsersProvider != null;
	   this.addedUsersProvider = addedUsersProvider;
	   assert friendsProvider != null;
	   this.friendsProvider = friendsProvider;
	 }

	 public static MembersInjector<AddFriendsNotAdminFragment> create(Provider<ArrayList<User>> addedUsersProvider, Provider<ArrayList<User>> friendsProvider) {  
	   return new AddFriendsNotAdminFragmentMembersInjector(addedUsersProvider, friendsProvider);
	 }

	 @Override
	 public void injectMembers(AddFriendsNotAdminFragment instance) {  
	   // A null fragment is rejected before either provider is asked.
	   if (instance == null) {
	     throw new NullPointerException("Cannot inject members into a null reference");
	   }
	   instance.addedUsers = addedUsersProvider.get();
	   instance.friends = friendsProvider.get();
	 }
}
