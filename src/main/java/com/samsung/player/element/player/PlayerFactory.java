/*
 * Creates element players by type. Each player class registers itself in a static map from type to
 * class, and getElementPlayer finds the class for the properties' type and calls its static
 * constructPlayer(ElementProperties, Context, String) through reflection. A type with no
 * registered class, or any reflection failure, gives null instead of an exception.
 */
package com.samsung.player.element.player;

import android.content.Context;

import com.samsung.player.element.prop.ElementProperties;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import app.media.PreviewLog;

/**
 * Player Factory. This factory provides Player object related to Player Type. The mapping
 * information between Players and its Type will be available in a map.
 */
public final class PlayerFactory {
    private static PlayerFactory instance = null;

    private static Map<ElementPlayer.PlayerType, Class<?>> playerMap = null;

    private static final Object GET_INSTANCE_LOCK = new Object();
    private boolean isDebugEnabled = false;
    private PreviewLog logger = new PreviewLog(this, isDebugEnabled);
    /**
     * Creates the single instance lazily under a dedicated lock, so concurrent first calls get the
     * same object.
     */
    public static PlayerFactory getInstance() {
        synchronized (GET_INSTANCE_LOCK) {
            if (instance == null) {
                instance = new PlayerFactory();
            }
            return instance;
        }
    }

    private PlayerFactory() {

    }

    static {
        playerMap = new HashMap<ElementPlayer.PlayerType, Class<?>>();
    }

    public final ElementPlayer getElementPlayer(
            final ElementProperties elementProperties, final Context context, final String level) {
        ElementPlayer elementPlayer = null;
        Class<?> c = PlayerFactory.getPlayerClass(elementProperties.getPlayerType());
        Class<?>[] argTypes = new Class[] {ElementProperties.class, Context.class, String.class};

        if(c != null) {
            try {
                // getDeclaredMethod also finds non-public static methods, and invoke takes a null
                // receiver because the method is static. Exceptions thrown inside constructPlayer
                // arrive as InvocationTargetException, are logged, and null is returned.
                Method m = c.getDeclaredMethod("constructPlayer", argTypes);
                elementPlayer = (ElementPlayer) m.invoke(null, elementProperties, context, level);
            } catch (NoSuchMethodException nsme) {
                logger.logException(nsme);
            } catch (IllegalArgumentException iare) {
                logger.logException(iare);
            } catch (IllegalAccessException iae) {
                logger.logException(iae);
            } catch (InvocationTargetException ite) {
                logger.logException(ite);
            }
        } else {
            elementPlayer = null;
        }

        return elementPlayer;
    }

    /**
     * Registering a type again replaces the earlier class. Being static synchronized, it shares
     * the class monitor with getPlayerClass.
     */
    public static synchronized void registerPlayer(final ElementPlayer.PlayerType playerType, 
                                                   final Class<?> c) {
        playerMap.put(playerType, c);
    }

    private static synchronized Class<?> getPlayerClass(final ElementPlayer.PlayerType playerType) {
        Class<?> c = null;
        if (playerMap != null) {
            c = playerMap.get(playerType);
        }

        return c;
    }

}
