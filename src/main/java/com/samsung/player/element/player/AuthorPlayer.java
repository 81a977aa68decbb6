/*
 * Abstract ElementPlayer base that only forwards element, context and path to the superclass
 * constructor.
 */
package com.samsung.player.element.player;

import android.content.Context;

import com.samsung.player.element.prop.ElementProperties;

public abstract class AuthorPlayer extends ElementPlayer
{
    public AuthorPlayer(ElementProperties element,Context context, String pathName)
    {
        super(element, context, pathName);
    }
}
