// Stand-in for the Paper API (no registry here serves it): only what the plug-in calls.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

/** Knows the enabled plug-ins and calls @EventHandler methods by priority. */
public final class PluginManager {
    private record Handler(Listener listener, Method method, EventPriority priority, boolean ignoreCancelled) {}

    private final List<Handler> handlers = new CopyOnWriteArrayList<>();
    private final Set<String> enabled = ConcurrentHashMap.newKeySet();

    /**
     * The plugin argument is ignored, so a disabled plug-in can still register here, unlike Paper,
     * which throws. Only public handler methods are found, while Paper also finds non-public ones
     * declared on the listener's class.
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null && method.getParameterCount() == 1) {
                method.setAccessible(true);
                handlers.add(new Handler(listener, method, annotation.priority(), annotation.ignoreCancelled()));
            }
        }
    }

    public void unregisterEvents(Listener listener) {
        handlers.removeIf(handler -> handler.listener() == listener);
    }

    public void enable(String pluginName) {
        enabled.add(pluginName);
    }

    public boolean isPluginEnabled(String pluginName) {
        return enabled.contains(pluginName);
    }

    public void callEvent(Event event) {
        List<Handler> matching = handlers.stream()
                .filter(handler -> handler.method().getParameterTypes()[0].isInstance(event))
                .sorted(Comparator.comparing(Handler::priority))
                .toList();
        for (Handler handler : matching) {
            if (handler.ignoreCancelled() && event.isCancelled()) {
                continue;
            }
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException e) {
                Bukkit.getServer().report("Could not pass " + event.getClass().getSimpleName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
