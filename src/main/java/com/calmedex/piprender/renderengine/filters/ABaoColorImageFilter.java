/*
 * Registers a SimpleImageFilter subclass named "ABao" and adds no other behavior.
 */
package com.calmedex.piprender.renderengine.filters;

public class ABaoColorImageFilter extends SimpleImageFilter {

    public ABaoColorImageFilter() {
        this.setName("ABao");
    }
}
