public interface Splash {
	String[] image = {"thq", "play_thq", "dreamworks", "logo_shamrock0"};
	int[] showTime = {1500, 1500, 1500, 1500};
	String[] extension = {".png", ".png", ".png", ".png"};
	int[] bgColor = {0xffffff, 0xffffff, 0xffffff, 0xffffff};
}
