/*
 * Joins lookup by Type and registration, so one object both binds and resolves.
 */
package app.di.core;

public interface Registrar extends TypeResolver, Bindings {
}
