package me.belratro.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 12's rule on the item: VK videos play their resolved stream, others open their page. */
@RunWith(RobolectricTestRunner.class)
public class VideoItemTest {

	@Test
	public void siteVideosPlayOnVkAndOpenOtherSites() {
		// As ContentParser reads a search row: the thumbnail first, the owner id last.
		VideoItem video = new VideoItem("Title", "http://vk.com/thumbs/-12_345.png", new TreeSet(), 60, 345, -12);
		assertEquals("https://vk.com/video-12_345", video.getPageUrl());
		assertTrue(video.isFromVk());
		assertTrue(video.isDownloaded());
		video.setStreamUrl("http://cs1.vk.com/u7/videos/abc.480.mp4");
		assertEquals("http://cs1.vk.com/u7/videos/abc.480.mp4", video.createPlayIntent().getData().toString());

		VideoItem external = new VideoItem("Title", "http://vk.com/thumbs/1_2.png", new TreeSet(), 60, 2, 1);
		external.setPageUrl("https://www.youtube.com/embed/x");
		assertEquals("youtube", external.getSiteName());
		assertFalse(external.isDownloaded());
	}
}
