/*
 * Stand-in for the host proxy framework's popup menu style (not part of this project); the SDK
 * only names the type.
 */
package cc.dkmproxy.framework.floatview.popupmenu;

public class HorizontalPopupMenu {
}
