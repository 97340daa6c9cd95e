package me.belratro.medialist;

/** Hosts a friend's list, picked from the friends side list. */
public abstract class FriendsListFragment extends OwnerListFragment {
}
