package com.vivo.vcodeimpl.core;

/**
 * Stand-in for the analytics (vcode) SDK: the registered modules' configurations; every module id has one.
 */
public final class ModuleManager {
    public static final class ModuleConfig {
        public final String moduleId;

        public ModuleConfig(String moduleId) {
            this.moduleId = moduleId;
        }
    }

    public static ModuleConfig getModuleConfig(String moduleId) {
        return new ModuleConfig(moduleId);
    }
}
