/** One graphics mode for every test, so all share one sandbox and so one FakeTempoServer. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package com.wellerel.illicotempo;

import org.robolectric.annotation.GraphicsMode;
