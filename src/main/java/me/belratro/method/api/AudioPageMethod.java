package me.belratro.method.api;

import me.belratro.method.PagedCachedMethod;

/** A page of tracks that the site gives as audio rows. */
public abstract class AudioPageMethod extends PagedCachedMethod {
}
