/*
 * Checks that ADXMediaViewAdRenderer inflates the layout named by an ADXViewBinder and fills it
 * from an ADXMediaViewNativeAd. Title, body and call to action go into the bound text views. The
 * ad's media, icon and AdChoices views are moved into the bound containers, and the inflated view
 * is registered for interaction. TestAd returns fixed strings and three plain views, and records
 * the registered view so the tests can tell which view is live. The second test covers a binder
 * with no icon container and one ad rendered into two views in turn.
 */
package com.mopub.nativeads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talralin.library.nativead.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ADXMediaViewAdRendererTest {

    /** Stands for a network adapter's ad. */
    static class TestAd extends ADXMediaViewNativeAd {
        /**
         * Each view is created once per ad, so rendering the ad again has to move these views
         * between containers instead of making new ones.
         */
        final View media, icon, choice;
        /**
         * Null until registerViewForInteraction runs, and set back to null by
         * unregisterViewForInteraction.
         */
        View registered;

        TestAd(Context context) {
            media = new View(context);
            icon = new View(context);
            choice = new View(context);
        }

        @Override public String getTitle() { return "Title"; }
        @Override public String getText() { return "Body"; }
        @Override public String getCallToAction() { return "Install"; }
        @Override public View getMediaView() { return media; }
        @Override public View getAdIconView() { return icon; }
        @Override public View getAdChoiceView() { return choice; }
        @Override public String getAdvertiserName() { return "Maker"; }
        @Override public void registerViewForInteraction(View view) { registered = view; }
        @Override public void unregisterViewForInteraction(View view) { registered = null; }
        @Override public void destroy() { }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    private ADXViewBinder binder(boolean withIcon) {
        // The "rating" extra is mapped to the same id as the body text, so the final text shows
        // which of the two bindings runs last.
        ADXViewBinder.Builder builder = new ADXViewBinder.Builder(R.layout.adx_close_native_ad_layout_ex)
                .mediaViewContainerId(R.id.big_imageview)
                .titleId(R.id.title_textview)
                .textId(R.id.content_textview)
                .adChoiceContainerId(R.id.sponsored_imageview)
                .callToActionId(R.id.call_to_action_textview)
                .addExtra("rating", R.id.content_textview);
        // The icon container is optional; without it the icon view is left unattached.
        if (withIcon) {
            builder.adIconViewContainerId(R.id.logo_imageview);
        }
        return builder.build();
    }

    @Test
    public void rendersAdIntoBinderLayout() {
        ADXMediaViewAdRenderer renderer = new ADXMediaViewAdRenderer(binder(true));
        TestAd ad = new TestAd(context);
        ad.addExtra("rating", "4.5");
        // The parent is only used to inflate the layout; the returned view is not added to it.
        View view = renderer.createAdView(context, new FrameLayout(context));
        renderer.renderAdView(view, ad);

        assertEquals("Title", ((TextView) view.findViewById(R.id.title_textview)).getText().toString());
        assertEquals("Install", ((TextView) view.findViewById(R.id.call_to_action_textview)).getText().toString());
        // the extra is bound after the standard fields, so it wins over the body text
        assertEquals("4.5", ((TextView) view.findViewById(R.id.content_textview)).getText().toString());
        assertSame(view.findViewById(R.id.big_imageview), ad.media.getParent());
        assertSame(view.findViewById(R.id.logo_imageview), ad.icon.getParent());
        assertSame(view.findViewById(R.id.sponsored_imageview), ad.choice.getParent());
        assertSame(view, ad.registered);
        assertTrue(renderer.supports(ad));
        // supports accepts only ADXMediaViewNativeAd instances, so a plain BaseNativeAd is
        // rejected.
        assertFalse(renderer.supports(new BaseNativeAd() {
            @Override public void prepare(View v) { }
            @Override public void clear(View v) { }
            @Override public void destroy() { }
        }));
    }

    @Test
    public void missingContainerIsSkippedAndRenderedAgainMovesViews() {
        ADXMediaViewAdRenderer renderer = new ADXMediaViewAdRenderer(binder(false));
        TestAd ad = new TestAd(context);
        // A null parent is accepted when inflating.
        View first = renderer.createAdView(context, null);
        View second = renderer.createAdView(context, null);
        renderer.renderAdView(first, ad);
        renderer.renderAdView(second, ad);

        ViewGroup logo = (ViewGroup) second.findViewById(R.id.logo_imageview);
        assertEquals(0, logo.getChildCount());
        // With no icon container bound, the icon is never attached anywhere.
        assertEquals(null, ad.icon.getParent());
        ViewGroup oldMedia = (ViewGroup) first.findViewById(R.id.big_imageview);
        // Rendering into the second view takes the media view out of the first view's container,
        // leaving it empty.
        assertEquals(0, oldMedia.getChildCount());
        assertSame(second.findViewById(R.id.big_imageview), ad.media.getParent());

        // the same view rendered again keeps its holder and its container
        renderer.renderAdView(second, ad);
        // Rendering the same view a second time leaves the media view in that view's own
        // container.
        assertSame(second.findViewById(R.id.big_imageview), ad.media.getParent());
    }
}
