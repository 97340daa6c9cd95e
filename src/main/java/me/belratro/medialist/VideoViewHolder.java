/*
 * A video row holder with no views beyond ItemViewHolder.
 */
package me.belratro.medialist;

class VideoViewHolder extends ItemViewHolder {
}
