/*
 * Stand-in for the host proxy framework's payment bean (not part of this project); the plug-ins
 * only pass it on.
 */
package cc.dkmproxy.framework.bean;

public class AkPayParam {
}
