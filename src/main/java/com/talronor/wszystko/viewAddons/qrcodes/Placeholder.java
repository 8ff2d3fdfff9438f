/*
 * An empty, package-private class with no members.
 */
package com.talronor.wszystko.viewAddons.qrcodes;

class Placeholder
{
}
