/*
 * Builds a ComponentBuilder from an empty anonymous subclass of ArrowGridStrategy, registered
 * under the ArrowGridStrategy class.
 */
package app.auth;

import components.ComponentBuilder;

public class TokenComponent {

    public static ComponentBuilder<?> getComponent() {
        return ComponentBuilder.create(
            new ArrowGridStrategy() { },
            ArrowGridStrategy.class
        );
    }
}
