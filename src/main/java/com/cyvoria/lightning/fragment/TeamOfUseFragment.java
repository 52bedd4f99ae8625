/*
 * Supplies a terms-of-use screen by overriding four hooks of BaseSplaseFragment, each returning
 * one piece: the body as HTML markup, a header string, a button label and the button's click
 * handler. The body is a fixed constant, while the header and label are read from string resources
 * when asked for. Clicking the button replaces this screen in the container R.id.content with a
 * new ImportantInforMation, using a fade transition.
 */
package com.cyvoria.lightning.fragment;

import android.view.View;

import com.cyvoria.lightning.R;
import com.cyvoria.lightning.fragment.abs.BaseSplaseFragment;

/**
 * Instances keep no mutable state of their own; every value comes from the constant, string
 * resources or the fragment manager at the moment a method is called.
 */
public class TeamOfUseFragment extends BaseSplaseFragment {

    private final static String LOG_TAG = TeamOfUseFragment.class.getSimpleName();

    /**
     * HTML markup with character entities such as &#39; and &nbsp;, so it must be rendered as
     * HTML. Shown as plain text, the tags and entities would appear literally. As a Java constant
     * rather than a string resource, it is the same in every locale.
     */
    private final static String TEAM_OF_YOU_TEXT = "<table align=\"center\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\"><tbody><tr><td style=\"height:365px\"><table border=\"0\" cellpadding=\"0\" cellspacing=\"0\"><tbody><tr><td><p>Access to this application is granted by the National Environment Agency (&#39;NEA&#39;). By accessing this application, you agree to be bound by the conditions below. If you do not agree to any of these conditions, please discontinue your access immediately.</p><p><strong>1. &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;DISCLAIMER</strong></p><p>1.1&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;The information and materials contained in this application, including services, products, information, data, text, graphics, audio, video, links or other items are provided on an &#39;as is&#39; and &#39;as available&#39; basis. The NEA makes no warranty as to the accuracy, adequacy or completeness of such information and materials and expressly disclaims liability for errors or omissions in such information and materials.</p><p>1.2&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;The information contained in this application may be modified, deleted or replaced from time to time and at any time in the absolute discretion of the NEA.</p><p>1.3&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; No warranty of any kind, implied, expressed or statutory, including but not limited to any warranties of title, non-infringement of third party rights, satisfactory quality, fitness for a particular purpose and freedom from computer viruses, is given in conjunction with this application, or any information and materials herein.</p><p>1.4&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;No warranty is given that access to any information or materials on this application, or this application as a whole will be provided uninterrupted or free from errors or that any identified defect will be corrected; further, no warranty is given that this application is free from any virus or other malicious, destructive or corrupting code, agent, program or macros.</p><p><strong>2. &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;COPYRIGHT &amp; TRADE MARKS NOTICE</strong></p><p>2.1&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;The copyright in this application is owned by the NEA and/or its professional advisors. No part or parts hereof may be reproduced, distributed, republished, displayed, broadcast, hyperlinked or transmitted in any manner or by any means or stored in an information retrieval system without the prior written consent of NEA. You also may not, without NEA&#39;s written permission, insert a hyperlink to this application on any other application or &#39;mirror&#39; any material contained on this application on any other server.</p><p>2.2&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Any trademarks, service marks and logos displayed in this application are the property of the respective members of the NEA and where applicable, third party proprietors identified in the application. No right or licence is given to any party accessing the application to download, reproduce or use any such trademarks or service marks. No such trade mark or service mark may be used as a link to any NEA site or any other site unless establishment of such a link and use of such trade mark or service mark is approved in advance by NEA in writing.</p><p><strong>3. &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;EXCLUSION OF LIABILITY</strong></p><p>3.1&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;The NEA shall in no event be liable for any damages, loss or expense including, without limitation, direct, indirect, special or consequential damage or economic loss arising from or in connection with -</p><p>(i)&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;any access, use or the inability to access or use this application, or reliance on the contents of this application,</p><p>(ii)&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;any system, server or connection failure, error, omission, interruption, delay in transmission or computer virus,</p><p>(iii)&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;any use of or access to any other application linked to this application,</p><p>(iv)&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;any services, products, information, data, software or other material obtained from this application or from any other application linked to this application, even if the NEA or its agents or employees are advised of the possibility of such damages, losses and/or expenses, any hyperlinks to any other application are not an endorsement or verification of such applications and such applications should only be accessed at the user&#39;s own risks.</p><p><strong>4. &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;VARIATION</strong></p><p>4.1&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;The Terms of Use may be revised from time to time. All such revisions will be posted on this page, and your use of this site after such revisions have been posted shall constitute your agreement to such revised Terms of Use.</p><p><strong>5. &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;GOVERNING LAW AND JURISDICTION</strong></p><p>5.1&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;By accessing this application and/or using the services offered through this application, you agree that Singapore law (including without limitation, the provision of the Evidence Act (Cap. 97) and the Electronic Transactions Act (Cap. 88) shall govern such access and the provision of such services and you agree to submit to the exclusive jurisdiction of the Singapore courts.</p><p>5.2&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;In the event that the laws of the jurisdiction you are&nbsp;in do not permit or impose restrictions on the access to the contents of this application, you shall forthwith discontinue access or comply with such restrictions as the case may be.</p></td></tr></tbody></table></td></tr></tbody></table><p><strong>6. &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;MAP IMPLEMENTATION</strong></p><p>6.1&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;This application uses Google Maps. By using the maps on this application you are agreeing to be bound by Google&rsquo;s Terms of Service/Terms.</p><p><strong>7. &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;PRIVACY</strong></p><p>7.1&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;By accessing this application and/or using the services offered through this application, you agree to allow NEA to record the frequency of your visits for statistical purposes.&nbsp; NEA does not capture or collect personal identification data from users of this application. &nbsp;</p><p>&nbsp;</p>";

    /**
     * Hands back the same shared constant on every call; it is interned once at class load, so
     * repeated calls allocate nothing.
     */
    @Override
    public String getContentText() {
        return TEAM_OF_YOU_TEXT;
    }

    /**
     * getResources() needs the fragment attached to its host, and an unattached fragment throws
     * IllegalStateException here. The string therefore follows the current configuration's locale,
     * unlike the content text.
     */
    @Override
    public String getHeaderText() {
        return getResources().getString(R.string.txtTeamOfUseHeaderText);
    }

    /**
     * Label for the single action button; the same attachment rule as the header applies, since it
     * also goes through getResources().
     */
    @Override
    public String getButtonText() {
        return getResources().getString(R.string.btn_Agree_Text);
    }

    /**
     * Each call builds a distinct listener object, so callers that compare or cache listeners
     * should not expect identity across calls.
     */
    @Override
    public View.OnClickListener getButtonClickListener() {
        // The anonymous class holds a reference to this fragment, and getFragmentManager() is
        // resolved only when the click happens, not when the listener is created.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setCustomAnimations comes before replace because it only affects operations
                // added after it; in the other order the swap would not fade. replace removes
                // every fragment currently in R.id.content, including this one, and adds a fresh
                // ImportantInforMation. No back-stack entry is added, so Back does not return to
                // this screen. commit() runs the change asynchronously on the main thread and
                // throws IllegalStateException if the host's state has already been saved.
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(android.R.anim.fade_in,android.R.anim.fade_out)
                        .replace(R.id.content,new ImportantInforMation()).commit();
            }
        };
    }
}
