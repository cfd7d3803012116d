package com.velvatia.errands.bean;

/**
 * Empty class with no fields or methods; it carries only its type.
 */
public class PartnterInfoBean {
}
