/*
 * Opens channel 601, opens the sticker panel, clicks the first sticker of its first page and sends
 * it. It then checks the server side: the newest log must have sender 501, type 5 and a JSON text
 * naming pack 20 and sticker s1. On the screen, the list must gain a sticker-type message whose
 * row shows an image. The helpers return null or a placeholder while the screen is not ready, so
 * the polling conditions can simply retry.
 */
package com.dorvitro.messenger.ui.channel;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.entity.message.Message;
import com.dorvitro.messenger.entity.message.MessageType;
import com.dorvitro.login.LoginScreens;
import com.dorvitro.messenger.testing.StandInMember;
import com.dorvitro.messenger.ui.launcher.AppStart;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A sticker picked from the sticker panel (the packs of the sticker/sticker.json asset) and
 * sent is a sticker message on the server and shows as its image in the list.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerTest {

    @After
    public void tearDown() {
        AppStart.stop();
    }

    @Test
    public void aStickerPickedFromThePanelIsSentAndShown() throws Exception {
        ChannelScreens.mainScreen("alice@acme.example", "alice-pass");
        ChannelActivity channel = ChannelScreens.openByAction("601");
        // Counted before sending, so the list check waits for a real addition rather than an
        // earlier sticker.
        int before = ChannelScreens.messageCount(channel);

        channel.findViewById(R.id.btn_sticker).performClick();
        // The panel fills asynchronously, and firstSticker stays null until the first page and its
        // first row hold an image.
        LoginScreens.waitFor("the stickers", () -> firstSticker(channel) != null);
        firstSticker(channel).performClick();
        AppStart.idle(300);
        channel.findViewById(R.id.btn_send).performClick();

        StandInMember bob = StandInMember.signIn("acme.service.example", "bob@acme.example", "bob-pass");
        LoginScreens.waitFor("the sticker on the server", () -> lastLog(bob).get("type").getAsInt() == 5);
        JsonObject log = lastLog(bob);
        assertEquals("501", log.get("senderId").getAsString());
        // The log's text is itself a JSON string, parsed a second time to read the pack and
        // sticker ids.
        JsonObject sticker = JsonParser.parseString(log.get("text").getAsString()).getAsJsonObject();
        assertEquals(20, sticker.get("stickerPackId").getAsInt());
        assertEquals("s1", sticker.get("stickerId").getAsString());

        LoginScreens.waitFor("the sticker in the list", () -> ChannelScreens.messageCount(channel) > before);
        List<Message> shown = ChannelScreens.messages(channel);
        assertEquals(MessageType.STICKER, shown.get(shown.size() - 1).getType());
        LoginScreens.waitFor("its image", () -> {
            ImageView image = lastRow(channel).findViewById(R.id.image_sticker);
            return image != null && image.getDrawable() != null;
        });
    }

    /**
     * Returns null while the pager has no pages, while the first page has no row1, or while that
     * row's first child is not an image, so it doubles as a readiness check.
     */
    private static ImageView firstSticker(ChannelActivity channel) {
        ViewPager pager = channel.findViewById(R.id.pager_view);
        if (pager == null || pager.getChildCount() == 0) {
            return null;
        }
        ViewGroup row = pager.getChildAt(0).findViewById(R.id.row1);
        return row != null && row.getChildAt(0) instanceof ImageView ? (ImageView) row.getChildAt(0) : null;
    }

    /**
     * Falls back to an empty FrameLayout when the last item has no holder, so findViewById returns
     * null and the waiting condition retries.
     */
    private static ViewGroup lastRow(ChannelActivity channel) {
        androidx.recyclerview.widget.RecyclerView list = channel.findViewById(R.id.channellog_list);
        androidx.recyclerview.widget.RecyclerView.ViewHolder holder =
                list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1);
        return holder == null ? new android.widget.FrameLayout(channel) : (ViewGroup) holder.itemView;
    }

    /**
     * Wraps the checked IOException in an AssertionError so waitFor lambdas can call it; with no
     * logs at all, get(-1) throws.
     */
    private static JsonObject lastLog(StandInMember member) {
        try {
            JsonArray logs = member.logs("601");
            return logs.get(logs.size() - 1).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
