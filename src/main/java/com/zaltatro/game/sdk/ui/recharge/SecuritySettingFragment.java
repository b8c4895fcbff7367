package com.zaltatro.game.sdk.ui.recharge;

/**
 * 安全设置, opened after a recharge when the security score is below 100: the same checklist of
 * security items as the account security screen, each leading to its set-up screen.
 */
public class SecuritySettingFragment extends AccountSecurityFragment {
}
