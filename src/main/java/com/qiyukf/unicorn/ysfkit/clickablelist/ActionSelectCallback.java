/*
 * Turns a choice made in an ActionDialog into an outgoing message. onSelect builds a fresh
 * ActionMessage from the chosen option's JSON and marks it selected. It sets the displayed value
 * from the holder's formatting of the clicked action's current selection and attaches a
 * BotMessageExtra that copies the new message's id, name and tag. It then wraps the message as a
 * custom message for the holder's session, sends it and cancels the dialog.
 */
package com.qiyukf.unicorn.ysfkit.clickablelist;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.unicorn.ysfkit.core.BotMessageExtra;
import com.qiyukf.unicorn.ysfkit.core.message.ActionMessage;
import com.qiyukf.unicorn.ysfkit.core.option.sender.MessageSender;
import com.qiyukf.unicorn.ysfkit.core.protocol.action.ActionOption;
import com.qiyukf.unicorn.ysfkit.core.ui.dialog.ActionDialog;
import com.qiyukf.unicorn.ysfkit.core.ui.dialog.ActionDialogApi;

class ActionSelectCallback implements ActionDialogApi.ActionDialogListener {


    final ActionClickListener clickListener;
    final ActionDialog dialog;

    ActionSelectCallback(ActionClickListener clickListener, ActionDialog dialog) {
        this.clickListener = clickListener;
        this.dialog = dialog;
    }

    @Override
    public void onSelect(ActionOption option) {
        ActionMessage message = new ActionMessage();
        message.fromJson(option.getJson());
        message.setSelected(true);
        // The shown value comes from the original action reached through the click listener, not
        // from the option's JSON.
        message.setSelectedValue(clickListener.holder.formatSelection(clickListener.action.getSelection()).toString());
        BotMessageExtra extra = new BotMessageExtra();
        // The extra's fields are read back from the message just parsed from the option, so they
        // carry the option's id, name and tag.
        extra.setId(message.getId());
        extra.setName(message.getName());
        extra.setTag(message.getTag());

        message.setExtra(extra);
        IMMessage imMessage = MessageBuilder.createCustomMessage(
                clickListener.holder.message.getSessionId(),
                SessionTypeEnum.Ysf,
                message);
        // The dialog is cancelled only after the send call returns.
        MessageSender.send(imMessage);
        dialog.cancel();
    }

}
