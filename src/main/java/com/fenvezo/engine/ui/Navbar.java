/*
 * Builds breadcrumb trails for the app's screens and shows them in an activity's navbar.
 * makeNavbar picks a trail by the screen's layout id when the caller is a BaseScreen, or by the
 * activity's class otherwise, ordered from the overview down to the current place. Each element
 * pairs a label with a click handler. navbarMe shows only the last two elements: the second to
 * last as a back button and the last as the title. Handlers inside MainActivity switch screens
 * unless that screen is already shown; elsewhere they finish the activity.
 */
package com.fenvezo.engine.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenvezo.engine.R;
import com.fenvezo.engine.activities.MainActivity;
import com.fenvezo.engine.activities.MessageCenterActivity;
import com.fenvezo.engine.activities.SafeActivity;
import com.fenvezo.engine.activities.SecurityPoliciesActivity;

public class Navbar {

    /**
     * When false, makeNavbar returns an empty array, which navbarMe treats as a request to hide
     * the navbar.
     */
    private static boolean SHOW_NAVBAR = true;
    private static final String LEFT_ARROW = "< ";

    /**
     * Same as the two-argument form with no current label.
     */
    public static NavbarElement[] makeNavbar(NavBarable activityOrFragment){
        return makeNavbar(activityOrFragment, null);
    }

    /**
     * Returns null when the screen id or activity type has no trail; navbarMe hides the navbar for
     * null just as for an empty array.
     */
    public static NavbarElement[] makeNavbar(NavBarable activityOrFragment, String currentLabel) {

        NavbarElement[] result = null;

        if(!SHOW_NAVBAR){
            result = new NavbarElement[0];
            return result;
        }

        if(activityOrFragment instanceof BaseScreen) {

            // A BaseScreen is expected to live in MainActivity; any other host makes this cast
            // throw ClassCastException.
            final MainActivity serviceControllerActivity =
                    (MainActivity) activityOrFragment.getActivity();

            BaseScreen screen = (BaseScreen)activityOrFragment;

            // Screen ids are layout resource ids, so each case names the layout a screen shows.
            switch (screen.getScreenId()){

                case R.layout.main_screen:
                    result = new NavbarElement[] {
                            overviewElement(serviceControllerActivity),
                    };
                    break;
                case R.layout.offer_details_screen:
                    // The details trail is overview, recommended apps, app details, so navbarMe
                    // shows "< " plus the recommended apps label as the button and the app details
                    // label as the title.
                    result = new NavbarElement[] {
                            overviewElement(serviceControllerActivity),
                            recommendedAppsElement(serviceControllerActivity),
                            appDetailsElement(serviceControllerActivity, currentLabel)
                    };
                    break;
                case R.layout.offers_screen:
                    result = new NavbarElement[] {
                            overviewElement(serviceControllerActivity),
                            recommendedAppsElement(serviceControllerActivity),
                    };
                    break;
            }


        }else{

            final Activity activity = (Activity) activityOrFragment.getActivity();

            // Activities outside MainActivity get a two-step trail whose back button leads to the
            // overview.
            if(activity instanceof SecurityPoliciesActivity){
                result = new NavbarElement[]{
                        overviewElement(activity),
                        securityPoliciesElement(activity)
                };
            }else if(activity instanceof MessageCenterActivity){
                result = new NavbarElement[]{
                        overviewElement(activity),
                        messagesElement(activity)
                };
            }else if (activity instanceof SafeActivity) {
                result = new NavbarElement[]{
                        overviewElement(activity),
                        safeElement(activity)
                };
            }
        }

        return result;
    }

    /**
     * Inside MainActivity the handler shows the main screen, skipping the call when main_screen is
     * already current; from any other activity it finishes that activity.
     */
    private static NavbarElement overviewElement(final Activity activity) {
        NavbarElement overviewElement = new NavbarElement(
                activity.getString(R.string.NavBarOverview), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(activity instanceof MainActivity){
                    if(CurrentScreen.getInstance().getCurrentScreen() !=
                            R.layout.main_screen)
                    {
                        MainActivity serviceControllerActivity = (MainActivity) activity;
                        serviceControllerActivity.showMainScreen();}
                }else{
                    activity.finish();
                }
            }
        });
        return overviewElement;
    }

    private static NavbarElement recommendedAppsElement(final MainActivity serviceControllerActivity) {
        NavbarElement recommendedAppsElement = new NavbarElement(
                serviceControllerActivity.getString(R.string.NavBarRecommendedApps),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Comparing with the current layout id makes a tap on the screen already
                        // shown do nothing.
                        if(CurrentScreen.getInstance().getCurrentScreen() !=
                                R.layout.offers_screen){
                            serviceControllerActivity.showOffersScreen();
                        }

                    }
                });
        return recommendedAppsElement;
    }

    /**
     * This element only ever comes last in a trail, so navbarMe uses just its label as the title
     * and never attaches its listener.
     */
    private static NavbarElement appDetailsElement(final MainActivity serviceControllerActivity,String appName) {
        NavbarElement appDetailsElement = new NavbarElement(
                serviceControllerActivity.getString(R.string.NavBarAppDetails),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
        return appDetailsElement;
    }

    /**
     * Like the overview element, this handler switches screens only inside MainActivity and
     * finishes any other host activity.
     */
    private static NavbarElement messagesElement(final Activity activity) {
        NavbarElement messagesElement = new NavbarElement(
                activity.getString(R.string.NavBarMessages),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(activity instanceof MainActivity){
                            if(CurrentScreen.getInstance().getCurrentScreen() !=
                                    R.layout.message_center_fragment) {
                                MainActivity serviceControllerActivity = (MainActivity) activity;
                                serviceControllerActivity.showMessagesScreen();
                            }
                        }else{
                            activity.finish();
                        }
                    }
                });
        return messagesElement;
    }

    /**
     * Same pattern as the messages element, checked against the security policies layout.
     */
    private static NavbarElement securityPoliciesElement(final Activity activity) {
        NavbarElement securityPoliciesElement = new NavbarElement(
                activity.getString(R.string.NavBarSecurityPolicies),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(activity instanceof MainActivity){
                            if(CurrentScreen.getInstance().getCurrentScreen() !=
                                    R.layout.security_policies_fragment) {
                                MainActivity serviceControllerActivity = (MainActivity) activity;
                                serviceControllerActivity.showSecurityPoliciesScreen();
                            }
                        }else{
                            activity.finish();
                        }
                    }
                });
        return securityPoliciesElement;
    }

    /**
     * Same pattern as the messages element, checked against the safe layout.
     */
    private static NavbarElement safeElement(final Activity activity) {
        NavbarElement safeElement = new NavbarElement(
                activity.getString(R.string.NavBarSafe),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(activity instanceof MainActivity){
                            if(CurrentScreen.getInstance().getCurrentScreen() !=
                                    R.layout.safe_fragment) {
                                MainActivity serviceControllerActivity = (MainActivity) activity;
                                serviceControllerActivity.showSafeScreen();
                            }

                        }else{
                            activity.finish();
                        }
                    }
                });
        return safeElement;
    }

    /**
     * Expects the activity's layout to hold the Navbar, NavbarButton0 and NavbarLabel views; a
     * null from findViewById for any of them would throw here.
     */
    public static void navbarMe(Activity activity, NavbarElement[] navbarElements) {
        ViewGroup navbar = (ViewGroup) activity.findViewById(R.id.Navbar);

        if (navbarElements == null || navbarElements.length == 0) {
            navbar.setVisibility(View.GONE);
            return;
        }
        // Only one back button exists, so only the element just before the last can become a link.
        Button[] navbarButtons = {
                (Button) activity.findViewById(R.id.NavbarButton0),
        };

        /**
         * We populate our navbar from the right.
         */
        if(navbarElements.length > 1){

            // For the offers_screen trail of overview and recommended apps this takes index 0 and
            // shows "< " followed by the overview label; with a single element no button is set up
            // and its visibility stays as the layout defines it.
            NavbarElement el = navbarElements[navbarElements.length - 2];
            navbarButtons[0].setText(LEFT_ARROW + el.getLabel());
            navbarButtons[0].setOnClickListener(el.getOnClickListener());
            navbarButtons[0].setVisibility(View.VISIBLE);
        }

        TextView label = (TextView) activity.findViewById(R.id.NavbarLabel);
        // The last element is the current place and becomes the plain title.
        label.setText(navbarElements[navbarElements.length - 1].getLabel());
    }
}
