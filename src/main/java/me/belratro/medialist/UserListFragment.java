package me.belratro.medialist;

/** Hosts the user's own list. */
public abstract class UserListFragment extends OwnerListFragment {
}
