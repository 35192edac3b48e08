// Stand-in for the Fyber Marketplace SDK class of this name: base of the unit controllers, knows the spot it was added to.
package com.fyber.inneractive.sdk.external;

public class InneractiveUnitController {

    public static class AdDisplayError extends Exception {
        private static final long serialVersionUID = 1L;

        public AdDisplayError(String message) {
            super(message);
        }
    }

    InneractiveAdSpot adSpot;

    InneractiveUnitController() {
    }
}
