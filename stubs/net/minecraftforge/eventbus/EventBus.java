// Stand-in for the host's EventBus: the plain IEventBus behind the mod bus and MinecraftForge.EVENT_BUS.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    /**
     * The event type of a plain Consumer is erased, so the listener is tried with each event: the
     * lambda's own cast throws ClassCastException before the target runs when the type does not fit.
     * The answer is remembered per event class.
     */
    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        listeners.add(new Listener(null, consumer));
    }

    @Override
    public void register(Object target) {
        boolean isClass = target instanceof Class<?>;
        Class<?> type = isClass ? (Class<?>) target : target.getClass();
        for (Method m : type.getMethods()) {
            // Forge throws IllegalArgumentException for a @SubscribeEvent method with the wrong
            // parameters; this stub skips such a method without a word.
            if (!m.isAnnotationPresent(SubscribeEvent.class) || Modifier.isStatic(m.getModifiers()) != isClass
                    || m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                continue;
            }
            Object receiver = isClass ? null : target;
            listeners.add(new Listener(m.getParameterTypes()[0], (Consumer<Event>) event -> invoke(m, receiver, event)));
        }
    }

    @Override
    public boolean post(Event event) {
        for (Listener l : listeners) {
            // Once the event is cancelled, every later listener is skipped, whereas Forge still
            // calls those that ask to receive cancelled events, and Forge orders listeners by
            // priority rather than by when they were added.
            if (event.isCanceled()) {
                break;
            }
            l.offer(event);
        }
        return event.isCanceled();
    }

    private static void invoke(Method m, Object receiver, Event event) {
        try {
            m.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException r) throw r;
            if (e.getCause() instanceof Error err) throw err;
            throw new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static final class Listener {
        private final Class<?> type;
        private final Consumer<Object> consumer;
        private final Map<Class<?>, Boolean> fits = new HashMap<>();

        @SuppressWarnings("unchecked")
        Listener(Class<?> type, Consumer<?> consumer) {
            this.type = type;
            this.consumer = (Consumer<Object>) consumer;
        }

        void offer(Event event) {
            if (type != null) {
                if (type.isInstance(event)) consumer.accept(event);
                return;
            }
            Boolean known;
            synchronized (fits) {
                known = fits.get(event.getClass());
            }
            if (Boolean.FALSE.equals(known)) {
                return;
            }
            try {
                consumer.accept(event);
            } catch (ClassCastException e) {
                if (known != null || !thrownByLambdaCast(e)) throw e;
                synchronized (fits) {
                    fits.put(event.getClass(), false);
                }
                return;
            }
            if (known == null) {
                synchronized (fits) {
                    fits.put(event.getClass(), true);
                }
            }
        }

        // The lambda's class is hidden, so its cast shows up as thrown right here (or in the
        // lambda class itself when hidden frames are shown). Once the JIT compiles the cast it may
        // throw a shared exception with no message and no trace: that is the cast too.
        private static boolean thrownByLambdaCast(ClassCastException e) {
            StackTraceElement[] trace = e.getStackTrace();
            if (trace.length == 0) return e.getMessage() == null;
            String cls = trace[0].getClassName();
            return cls.equals(Listener.class.getName()) || cls.contains("$$Lambda");
        }
    }
}
