package me.belratro.medialist;

/** Hosts a group's list, picked from the groups side list. */
public abstract class GroupsListFragment extends OwnerListFragment {
}
