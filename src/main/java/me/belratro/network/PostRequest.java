package me.belratro.network;

/** Marks an ApiRequest that sends its params in a POST body. */
interface PostRequest {
}
