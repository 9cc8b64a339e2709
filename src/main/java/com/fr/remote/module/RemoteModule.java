/*
 * Starts exactly as the base module does, and registers a RemoteDesignService and an
 * FSRemoteDesignService after the services that the base module's service4Register already
 * returns.
 */
package com.fr.remote.module;

import com.fr.module.BaseModule;
import com.fr.stable.ArrayUtils;
import com.fr.stable.fun.Service;
import com.fr.web.core.service.RemoteDesignService;
import com.fr.web.core.service.remotedesign.FSRemoteDesignService;

public class RemoteModule extends BaseModule {
    @Override
    public void start() {
        super.start();
    }

    @Override
    public Service[] service4Register() {
        return (Service[]) ArrayUtils.addAll(super.service4Register(),
            new Service[]{new RemoteDesignService(), new FSRemoteDesignService()});
    }
}
