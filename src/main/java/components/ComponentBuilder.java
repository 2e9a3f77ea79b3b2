package components;

import java.util.HashSet;
import java.util.Set;

/**
 * Describes one component: the type it provides, the dependencies it needs and the factory that
 * creates it from a container. A set component adds its instance to the set of its type.
 */
public final class ComponentBuilder<T> {
    private final Class<T> type;
    private final Set<Dependency> dependencies;
    private final Creator<T> creator;
    private final boolean intoSet;

    private ComponentBuilder(Class<T> type, Set<Dependency> dependencies, Creator<T> creator, boolean intoSet) {
        this.type = type;
        this.dependencies = dependencies;
        this.creator = creator;
        this.intoSet = intoSet;
    }

    public static <T> Builder<T> builder(Class<T> type) {
        return new Builder<>(type, false);
    }

    public static <T> Builder<T> intoSetBuilder(Class<T> type) {
        return new Builder<>(type, true);
    }

    /**
     * A component that always provides the given value.
     */
    public static <T> ComponentBuilder<T> create(T value, Class<T> type) {
        return new ComponentBuilder<>(type, new HashSet<>(), container -> value, false);
    }

    /**
     * A component that adds the given value to the set of its type.
     */
    public static <T> ComponentBuilder<T> intoSet(T value, Class<T> type) {
        return new ComponentBuilder<>(type, new HashSet<>(), container -> value, true);
    }

    /**
     * Creates the component's instance from the container.
     */
    public interface Creator<T> {
        T create(ComponentContainer container);
    }

    public static final class Builder<T> {
        private final Class<T> type;
        private final boolean intoSet;
        private final Set<Dependency> dependencies = new HashSet<>();
        private Creator<T> creator;

        private Builder(Class<T> type, boolean intoSet) {
            this.type = type;
            this.intoSet = intoSet;
        }

        public Builder<T> add(Dependency dependency) {
            dependencies.add(dependency);
            return this;
        }

        public Builder<T> factory(Creator<T> creator) {
            this.creator = creator;
            return this;
        }

        public ComponentBuilder<T> build() {
            return new ComponentBuilder<>(type, dependencies, creator, intoSet);
        }
    }
}
