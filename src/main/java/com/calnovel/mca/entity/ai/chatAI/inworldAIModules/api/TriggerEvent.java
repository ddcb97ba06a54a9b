/*
 * Holds a trigger name together with its named string parameters.
 */
package com.calnovel.mca.entity.ai.chatAI.inworldAIModules.api;

public record TriggerEvent(String trigger, Parameter[] parameters) {
    public record Parameter(String name, String value) {}
}
