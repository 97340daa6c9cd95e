package me.belratro.method;

/** A list of tracks that the site gives as audio rows. */
abstract class AudioListMethod extends PagedCachedMethod {
}
