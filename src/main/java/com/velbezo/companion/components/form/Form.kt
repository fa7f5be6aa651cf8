/*
 * Compose form widgets: labelled form rows, a rounded single-field text input with a placeholder,
 * a digit-only verification code entry, and a toggle switch. The two string-label FormItem
 * overloads each build a label composable and delegate to the slot-based FormItem, which stacks an
 * optional red asterisk, the label and the caller's content. CustomTextField wraps BasicTextField,
 * tracks focus in remembered state and draws a placeholder under the inner field while the value
 * is null or empty. BaseVerificationCodeTextField owns the typed code and renders one
 * caller-supplied box per position, which VerificationCodeTextField styles by CodeState. Switch
 * reads and flips a SwitchState holder that callers may create with rememberSwitchState and share.
 */
package com.velbezo.companion.components.form

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.velbezo.companion.extends_.clickableNoRipple

/**
 * 默认表单
 */
@Composable
fun FormItem(
    label: String,
    isRequire : Boolean = false,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Delegates to the slot overload, wrapping the plain label in black 12sp medium-weight text.
    FormItem(
        label = {
            Text(
                text = label,
                style = TextStyle(
                    color = Color(0xFF000000),
                    fontSize = 12.sp,
                    fontWeight = FontWeight(500)
                ),
            )
        },
        isRequire = isRequire,
        content = content
    )
}

/**
 * 自定义描述的表单
 */
@Composable
fun FormItem(
    label: String,
    desc: String,
    isRequire : Boolean = false,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The label slot becomes a column with the title above the description, 2dp apart; the
    // description uses the same colour at 40% alpha so it reads as secondary.
    FormItem(
        label = {
            Column(
                verticalArrangement = Arrangement.spacedBy(2.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = label,
                    color = Color(0xFF111111), fontSize = 12.sp,
                    fontWeight = FontWeight(500),
                )

                Text(
                    text = desc,
                    color = Color(0xFF111111).copy(alpha = 0.4f), fontSize = 12.sp,
                    fontWeight = FontWeight(500),
                )
            }
        },
        isRequire = isRequire,
        content = content
    )
}

/**
 * 任意标签类型的表单
 */
@Composable
fun FormItem(
    modifier: Modifier = Modifier,
    label: @Composable () -> Unit,
    isRequire : Boolean = false,
    content: @Composable ColumnScope.() -> Unit
) {
    // The caller's modifier comes first in the chain, so its padding or size is applied before the
    // row is forced to full width.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .wrapContentHeight(),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // 带必填样式的子组件
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The asterisk shares the row with the label, 4dp before it; when the field is not
            // required, the label starts at the row's edge instead.
            if (isRequire) {
                Text(
                    text = "*",
                    style = TextStyle(
                        color = Color(0xFFF5222D),
                        fontSize = 12.sp,
                        fontWeight = FontWeight(500),
                        textAlign = TextAlign.Center,
                    ),
                )
            }

            label()
        }


        // Content runs in this Column's scope, so each child it emits is a separate column item
        // spaced 8dp from the label row and from the other children.
        content()
    }
}

/**
 * 自定义输入框
 */
@Composable
fun CustomTextField(
    modifier: Modifier = Modifier,
    warpModifier: Modifier = Modifier,
    innerModifier: Modifier = Modifier,
    placeholderModifier: Modifier = Modifier,
    value: String?,
    onValueChange: (String) -> Unit,
    onFocusChanged: ((Boolean) -> Unit)? = null,
    placeholderText: String = "请输入",
    placeholderTextStyle: TextStyle? = null,
    enabled: Boolean = true,
    readOnly: Boolean = false,
    singleLine: Boolean = true,
    maxLines: Int = if (singleLine) 1 else Int.MAX_VALUE,
    minLines: Int = 1,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    prefix: @Composable (() -> Unit)? = null,
    suffix: @Composable (() -> Unit)? = null,
    textFieldStyle: TextStyle? = null
) {
    // 焦点状态
    val isFocused = remember { mutableStateOf(false) }

    // The handler is remembered on isFocused and onFocusChanged so the modifier keeps one lambda
    // across recompositions. The comparison turns repeated focus reports into real transitions
    // only: the state starts false, so an initial unfocused report does nothing, and the callback
    // fires once per gain or loss of focus.
    val focusChanged: (FocusState) -> Unit = remember(isFocused, onFocusChanged) {
        { focusState ->
            if (focusState.isFocused != isFocused.value) {
                // 记录状态变化
                isFocused.value = focusState.isFocused

                // 回调
                onFocusChanged?.invoke(isFocused.value)
            }
        }
    }
    // A null value is shown as an empty string. When no textFieldStyle is given, the ambient text
    // style is used with black 12sp text. The white 40dp-radius background is drawn behind the
    // whole field, decoration included.
    BasicTextField(
        value = value ?: "",
        onValueChange = onValueChange,
        modifier = modifier
            .background(
                color = Color(0xffffffff),
                shape = RoundedCornerShape(40.dp)
            )
            .fillMaxWidth()
            .onFocusChanged(focusChanged),
        enabled = enabled,
        readOnly = readOnly,
        textStyle = textFieldStyle ?: LocalTextStyle.current.copy(
            color = Color(0xFF000000),
            fontSize = 12.sp
        ),
        keyboardOptions = keyboardOptions,
        singleLine = singleLine,
        maxLines = maxLines,
        minLines = minLines,
        cursorBrush = SolidColor(Color(0xFF000000).copy(.8f)),
        decorationBox = { innerTextField ->
            Row(
                modifier = warpModifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Prefix and suffix sit outside the weighted box, so they keep their own width and
                // the text area takes whatever remains of the row.
                prefix?.invoke()

                Box(
                    innerModifier
                        .weight(1f)
                        .fillMaxHeight(),
                    contentAlignment = Alignment.CenterStart
                ) {
                    // The check uses the raw value, so both null and "" show the placeholder. It
                    // is drawn first in the same CenterStart box, so the inner field is layered on
                    // top of it.
                    if (value.isNullOrEmpty()) {
                        Text(
                            placeholderText,
                            modifier = placeholderModifier.alpha(0.3f),
                            style = placeholderTextStyle ?: TextStyle(
                                color = Color(0xFF111111),
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Normal,
                                textAlign = TextAlign.Start,
                            )
                        )
                    }



                    // BasicTextField expects innerTextField to be invoked inside decorationBox; it
                    // is the part that shows the text and the cursor.
                    innerTextField()
                }

                suffix?.invoke()

            }
        }
    )
}

/**
 * 输入框输入状态
 */
enum class CodeState {
    /**
     * VerificationCodeTextField picks the state by comparing a box index with the current code
     * length: positions already typed, the next position, and the positions after it.
     */
    PENDING,    // 等待输入
    INPUTTING,  // 正在输入
    ENTERED     // 已输入
}

/**
 * 验证码输入框基础组件
 */
@Composable
fun BaseVerificationCodeTextField(
    modifier: Modifier = Modifier,
    codeLength: Int = 6,
    onVerify: (String) -> Unit = {},
    codeBox: @Composable (RowScope.(codeLength : Int, index : Int,code : String) -> Unit)
) {
    // The typed digits exist only here; callers see them through onVerify and through the code
    // argument passed to each codeBox.
    var code by remember { mutableStateOf("") }

    val focusManager = LocalFocusManager.current

    // Remembered so that the same requester stays attached to the field across recompositions.
    val focusRequester = remember {
        FocusRequester()
    }

    val keyboardController = LocalSoftwareKeyboardController.current

    // Runs once when the field enters composition, after the focusRequester modifier is attached;
    // the resulting focus gain triggers the handler below, which shows the keyboard.
    LaunchedEffect(Unit) { focusRequester.requestFocus() }

    BasicTextField(
        value = code,
        onValueChange = {
            if (it.length <= codeLength && it.all { c -> c.isDigit() }) {
                // Any edit that makes the text longer than codeLength or adds a non-digit is
                // dropped whole, so the field keeps its previous value; with codeLength 6, pasting
                // "12a4" or "1234567" changes nothing. An empty string passes the digit check, so
                // deleting everything is accepted.
                code = it
                // onVerify fires on every edit that reaches exactly codeLength digits, so deleting
                // one digit and typing it again calls it again. Focus is cleared afterwards.
                if (it.length == codeLength) { // 输入完成时自动验证
                    onVerify(it)
                    focusManager.clearFocus()
                }
            }

        },
        modifier = modifier
            .fillMaxWidth()
            .focusRequester(focusRequester)
            .onFocusChanged(
                onFocusChanged = remember(keyboardController) {
                    {
                        // The controller can be null, in which case focus is still taken but
                        // nothing is shown.
                        if (it.isFocused)
                            keyboardController?.show()
                    }
                }
            )
            .wrapContentHeight(),
        readOnly = false,
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Number,
            imeAction = ImeAction.Done,
        ),
        decorationBox = {
            Row(
                modifier = Modifier
                    .wrapContentSize()
                    .background(Color.Transparent),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Each position gets its own codeBox call with the full code, so the slot decides
                // from index and code.length what to draw.
                repeat(codeLength) { index ->
                    codeBox(codeLength, index, code)
                }
            }
        },
        singleLine = true
    )
}

/**
 * 验证码输入框
 */
@Composable
fun VerificationCodeTextField(
    modifier: Modifier = Modifier,
    onVerify: (String) -> Unit = {}
) {
    // codeLength arrives as the base default of 6, so the integer arithmetic gives 12 * 12 / 6 =
    // 24sp; a length of 5 would truncate 28.8 to 28sp.
    BaseVerificationCodeTextField(modifier = modifier, onVerify = onVerify,  codeBox = { codeLength,index,code ->

        val contentFontSize = (12 * 12 / codeLength).sp

        // 获取当前输入框状态
        val state = when {
            // With code "12", indexes 0 and 1 are ENTERED, index 2 is INPUTTING and indexes 3 to 5
            // are PENDING; once all six digits are in, no box is INPUTTING.
            index < code.length -> CodeState.ENTERED
            index == code.length -> CodeState.INPUTTING
            else -> CodeState.PENDING
        }

        // 根据状态设置样式
        val (containerColor, border, elevation) = when (state) {
            // The triple is destructured into container colour, border and elevation. Elevation is
            // not passed to the Card and only serves as the key below.
            CodeState.ENTERED -> Triple(
                Color.White,
                BorderStroke(2.dp,Color.Black),
                3.dp
            )

            // Same look as ENTERED but with a different elevation value, which is what makes the
            // key change when the box moves between these states.
            CodeState.INPUTTING -> Triple(
                Color.White,
                BorderStroke(2.dp,Color.Black),
                6.dp
            )

            // Pending boxes are grey and have no border.
            CodeState.PENDING -> Triple(
                Color(0xFFEEEEEE),
                null,
                0.dp
            )
        }

        // 根据状态设置内容颜色
        val contentColor = when (state) {
            // Only typed digits are black; the cursor glyph and empty boxes are grey.
            CodeState.ENTERED -> Color.Black
            CodeState.INPUTTING -> Color.Gray
            CodeState.PENDING -> Color.Gray
        }

        key(elevation){
            // Because each state has a different elevation, key rebuilds this Card whenever the
            // box changes state, for example INPUTTING (6dp) to ENTERED (3dp), so remembered
            // content such as the blink animation starts fresh.
            Card(
                modifier = Modifier
                    .width(44.dp)
                    .height(56.dp),
                colors = CardDefaults.cardColors(containerColor = containerColor),
                border = border
            ) {
                // 验证码输入框内容
                when (state) {
                    CodeState.INPUTTING -> {
                        // Boxes 0 to 2 show a blinking dot and boxes from 3 on show a static "|"
                        // bar; after three digits are typed, box 3 is the first one to show the
                        // bar.
                        if (index < 3) {
                            // 前三个输入框显示光标闪烁动画
                            val infiniteTransition = rememberInfiniteTransition()

                            // Alpha fades from 1 to 0 over 500ms and back in reverse mode, so one
                            // full blink takes 1000ms. The transition is discarded when the box
                            // leaves INPUTTING, because this branch then leaves composition.
                            val alpha by infiniteTransition.animateFloat(
                                initialValue = 1f,
                                targetValue = 0f,
                                animationSpec = infiniteRepeatable(
                                    animation = tween(500),
                                    repeatMode = RepeatMode.Reverse
                                )
                            )

                            // The dot is only aligned horizontally within the Card's column, so it
                            // sits centred at the top of the card.
                            Box(
                                modifier = Modifier
                                    .size(8.dp)
                                    .clip(CircleShape)
                                    .alpha(alpha)
                                    .background(Color.Gray)
                                    .align(Alignment.CenterHorizontally)
                            )
                        }else{
                            Text(
                                text = "|",
                                modifier = Modifier.align(Alignment.CenterHorizontally)
                                    .weight(1f),
                                style = TextStyle(
                                    color = contentColor,
                                    fontSize = contentFontSize,
                                    textAlign = TextAlign.Center
                                )
                            )
                        }
                    }

                    // code[index] cannot go out of range, because ENTERED is chosen only when
                    // index < code.length.
                    CodeState.ENTERED -> {
                        // 已输入状态显示数字
                        Text(
                            text = code[index].toString(),
                            Modifier
                                .align(Alignment.CenterHorizontally)
                                .weight(1f),
                            style = TextStyle(
                                color = contentColor,
                                fontSize = contentFontSize,
                                textAlign = TextAlign.Center,
                            )
                        )
                    }

                    else -> {
                        // 等待输入状态显示空白
                        Text(
                            text = "",
                            modifier = Modifier.align(Alignment.CenterHorizontally)
                                .weight(1f),
                            style = TextStyle(
                                color = contentColor,
                                fontSize = contentFontSize,
                                fontWeight = FontWeight.Bold,
                                textAlign = TextAlign.Center
                            )
                        )
                    }
                }
            }
        }
    })
}

/**
 * remember has no keys, so the same SwitchState survives recompositions but is created again if
 * the caller leaves composition.
 */
@Composable
fun rememberSwitchState() : SwitchState {
   return remember {
        SwitchState()
    }
}

/**
 * checked is snapshot state, starting false, so every composable that reads it recomposes when any
 * holder of this instance changes it.
 */
class SwitchState{
    var checked by mutableStateOf(false)
}

/**
 * 自定义开关组件
 */
@Composable
fun Switch(
 modifier: Modifier = Modifier,
 state: SwitchState = rememberSwitchState(),
 onCheckedChange: (Boolean) -> Unit = {},
 onClick : (() -> Unit)? = null,
){
    // The 11dp radius is half the 22dp height, which gives a capsule track. The 1dp padding leaves
    // exactly 20dp of inner height for the thumb, and contentAlignment moves it to the end when
    // checked.
    Box(modifier = modifier
        .width(40.dp)
        .height(22.dp)
        .background(
            color = Color(if (state.checked) 0xCC000000 else 0xFFD3D3D3),
            shape = RoundedCornerShape(11.dp)
        )
        .padding(1.dp)
        .clickableNoRipple (onClick = remember(onClick,state,onCheckedChange) { 
            {
                // When onClick is given, the switch neither flips itself nor calls
                // onCheckedChange, so the caller must set state.checked. Otherwise the state is
                // toggled first and the new value is reported. The handler is remembered on all
                // three inputs, so changing any of them gives it the new values.
                if (onClick != null){
                    onClick.invoke()
                }else{
                    state.checked = !state.checked
                    onCheckedChange.invoke(state.checked)
                }
            }
        }),
        contentAlignment = if (state.checked) Alignment.CenterEnd else Alignment.CenterStart,
    ){
        // A 50dp corner radius is more than half the 20dp size, so the thumb is drawn as a full
        // circle.
        Box(modifier = Modifier
            .size(20.dp)
            .background(color = Color.White, shape = RoundedCornerShape(50.dp)))
    }
}
