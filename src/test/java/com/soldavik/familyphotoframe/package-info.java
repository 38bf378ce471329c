/** Real pixels for every test: the screens draw, crop and save pictures. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package com.soldavik.familyphotoframe;

import org.robolectric.annotation.GraphicsMode;
