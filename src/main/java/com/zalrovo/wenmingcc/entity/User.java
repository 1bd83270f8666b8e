package com.zalrovo.wenmingcc.entity;

/**
 * The logged-in user as the login view hands it on; the view reads nothing from it.
 */
public class User {
}
