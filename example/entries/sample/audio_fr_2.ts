audio_fr segment 2 audio_fr segment 2 audio_fr segment 2 audio_fr segment 2 audio_fr segment 2 audio
