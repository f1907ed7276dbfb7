/*
 * Fixes the addresses that ApiUrls builds, comparing each one to the base address plus an expected
 * path. One test sets the "video-mode" preference and sees the reading and recommended video
 * addresses both become the pure-video path. The other checks that type codes choose the path, and
 * that codes with no path give an empty string.
 */
package com.valleto.classes.valleto.api;

import static org.junit.Assert.assertEquals;

import com.valleto.classes.valleto.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The address builders' rules: video-only mode, Q&A list types, practice types, the public free course. */
@RunWith(RobolectricTestRunner.class)
public class ApiUrlsTest {

    /**
     * The base that every non-empty result here starts with.
     */
    private static final String API = "https://learning.example/api/";

    @Test
    public void videoOnlyModeSwitchesReadingVideosToThePureList() {
        assertEquals(API + "nuxt/app/tree/videos/7/3", ApiUrls.readingVideosUrl(7, 3));
        assertEquals(API + "nuxt/app/tree/videosrecommend/7/3", ApiUrls.buildRecommendVideosUrl(7, 3));
        // Once this flag is set, both builders give purevideos/7 and drop the second id 3; the
        // flag stays set for the rest of this test.
        PreferenceUtils.putValue("video-mode", true);
        assertEquals(API + "nuxt/app/tree/purevideos/7", ApiUrls.readingVideosUrl(7, 3));
        assertEquals(API + "nuxt/app/tree/purevideos/7", ApiUrls.buildRecommendVideosUrl(7, 3));
        assertEquals(API + "nuxt/videos/collect/purevideo/5", ApiUrls.buildVideosCollectUrl(5));
    }

    @Test
    public void typesPickTheirAddresses() {
        // The remaining arguments appear in order in the path, as 1/2/3/10. Type 1 gives the
        // public latest list, type 5 the followed list, and type 6 the empty string.
        assertEquals(API + "nuxt/public/qa/question/list/latest/1/2/3/10", ApiUrls.buildQaQuestionListByType(1, 1, 2, 3, 10));
        assertEquals(API + "nuxt/qa/question/list/myfollows/1/2/3/10", ApiUrls.buildQaQuestionListByType(5, 1, 2, 3, 10));
        assertEquals("", ApiUrls.buildQaQuestionListByType(6, 1, 2, 3, 10));
        // With 2 as its second argument the builder gives the answer address, and with 3 it gives
        // the empty string.
        assertEquals(API + "nuxt/app/challenge/answer", ApiUrls.buildChallengeAnswerUrl(9, 2));
        assertEquals("", ApiUrls.buildChallengeAnswerUrl(9, 3));
        assertEquals(API + "nuxt/app/tree/freebooks/11", ApiUrls.buildFreeBooksUrl(11));
        // Book 11 gets its own tree address, but the id 20426 maps to the public free-books
        // address with no id.
        assertEquals(API + "nuxt/app/public/freebooks", ApiUrls.buildFreeBooksUrl(20426));
    }
}
