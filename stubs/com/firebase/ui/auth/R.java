// Stand-in for the resource class of FirebaseUI Auth (com.firebase.ui:firebase-ui-auth, not served
// by the registry). A library's R names the resources as merged into the app, so the app_name it
// names is the app's own. Only the resources the app uses.
package com.firebase.ui.auth;

public final class R {

    private R() {
    }

    public static final class string {

        public static final int app_name = com.milario.dryjanuary.R.string.app_name;

        private string() {
        }
    }
}
